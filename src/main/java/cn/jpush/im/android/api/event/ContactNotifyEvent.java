/*
 * Contact event that records who sent it, when, its type, a return code and a description. Events
 * are assembled with the nested Builder, and only fromUsername can be read back from the class
 * itself.
 */
package cn.jpush.im.android.api.event;

/** A contact event: someone asked to be a friend, accepted, refused or deleted the friendship. */
public class ContactNotifyEvent {
    private long eventId;
    private long gid;
    private long cTime;
    private int eventType;
    private int extra;
    private int returnCode;
    private String desc;
    private String fromUsername;
    private String fromUserAppKey;

    public String getFromUsername() {
        return fromUsername;
    }

    /**
     * The builder writes straight into the one event it creates, and build returns that same
     * instance each time. A setter called after build therefore changes the event already handed
     * out, and one builder never yields two separate events. Setters can be called in any order,
     * and any field left unset keeps its default of 0 or null.
     */
    public static class Builder {
        private final ContactNotifyEvent event = new ContactNotifyEvent();

        public Builder setEventId(long eventId) {
            event.eventId = eventId;
            return this;
        }

        public Builder setGid(long gid) {
            event.gid = gid;
            return this;
        }

        public Builder setcTime(long cTime) {
            event.cTime = cTime;
            return this;
        }

        public Builder setEventType(int eventType) {
            event.eventType = eventType;
            return this;
        }

        public Builder setExtra(int extra) {
            event.extra = extra;
            return this;
        }

        public Builder setReturnCode(int returnCode) {
            event.returnCode = returnCode;
            return this;
        }

        public Builder setDesc(String desc) {
            event.desc = desc;
            return this;
        }

        public Builder setFromUsername(String fromUsername) {
            event.fromUsername = fromUsername;
            return this;
        }

        public Builder setfromUserAppKey(String fromUserAppKey) {
            event.fromUserAppKey = fromUserAppKey;
            return this;
        }

        public ContactNotifyEvent build() {
            return event;
        }
    }
}
