/*
 * Content that carries one group event type, such as a member added or the group dissolved. Its
 * constructor sets contentType to eventNotification, so getContentType reports it without going
 * through parsing. MessageContent.fromJson has no case for eventNotification, so a content it
 * parses for that type is not an instance of this class.
 */
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

/** A group event (members added or removed, owner changed, ...) shown as a message of the group. */
public class EventNotificationContent extends MessageContent {
    public enum EventNotificationType {
        group_member_added, group_member_removed, group_member_exit, group_info_updated, group_owner_changed,
        group_type_changed, group_max_member_count_changed, group_dissolved, group_keeper_added,
        group_keeper_removed, group_member_keep_silence, group_member_keep_silence_cancel
    }

    /**
     * Set once by the constructor; it is null if null was passed.
     */
    private final EventNotificationType eventNotificationType;

    public EventNotificationContent(EventNotificationType type) {
        this.eventNotificationType = type;
        this.contentType = ContentType.eventNotification;
    }

    public EventNotificationType getEventNotificationType() {
        return eventNotificationType;
    }
}
