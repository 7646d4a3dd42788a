/*
 * Event about a refused group join request, holding the same fields as GroupApprovalEvent: group
 * and sender ids, target uids, time, type, code and description. It is filled through the nested
 * Builder, and only fromName can be read back from the event.
 */
package cn.jpush.im.android.api.event;

import java.util.List;

/** The owner refused a request to join a group. */
public class GroupApprovalRefuseEvent {
    private long eventId;
    private long gid;
    private long fromGid;
    private long fromUid;
    private long cTime;
    private int eventType;
    private int extra;
    private int returnCode;
    private String desc;
    private String fromID;
    private String fromAppKey;
    private String fromName;
    private List<Long> toUidList;

    public String getFromName() {
        return fromName;
    }

    /**
     * Each setter writes into the one event the builder owns and returns the builder for chaining.
     * build hands out that same object, so one builder makes only one event, and setters called
     * later still change it.
     */
    public static class Builder {
        private final GroupApprovalRefuseEvent event = new GroupApprovalRefuseEvent();

        public Builder setEventId(long eventId) {
            event.eventId = eventId;
            return this;
        }

        public Builder setGid(long gid) {
            event.gid = gid;
            return this;
        }

        public Builder setFromGid(long fromGid) {
            event.fromGid = fromGid;
            return this;
        }

        public Builder setFromUid(long fromUid) {
            event.fromUid = fromUid;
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

        public Builder setFromID(String fromID) {
            event.fromID = fromID;
            return this;
        }

        public Builder setFromAppKey(String fromAppKey) {
            event.fromAppKey = fromAppKey;
            return this;
        }

        public Builder setFromName(String fromName) {
            event.fromName = fromName;
            return this;
        }

        /**
         * Stores the caller's list reference as given; the event shares it rather than holding a
         * copy.
         */
        public Builder setToUidList(List<Long> toUidList) {
            event.toUidList = toUidList;
            return this;
        }

        public GroupApprovalRefuseEvent build() {
            return event;
        }
    }
}
