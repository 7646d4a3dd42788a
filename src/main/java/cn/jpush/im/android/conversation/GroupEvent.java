/*
 * Carries a group event from parsing to its notification message: group, operator, event type,
 * affected users, a self flag and an optional value are fixed at construction, while memberUids
 * and groupOwnerName can be filled in later. ConversationImpl.receiveMessage uses only the type.
 */
package cn.jpush.im.android.conversation;

import cn.jpush.im.android.api.content.EventNotificationContent.EventNotificationType;

import java.util.List;
import java.util.Set;

/** What happened in a group, as its event message tells it. */
public class GroupEvent {
    final long gid;
    final long operatorUid;
    final EventNotificationType type;
    final List<Long> userIds;
    final List<String> userNames;
    final boolean isSelf;
    final String value;
    Set<Long> memberUids;
    String groupOwnerName;

    public GroupEvent(long gid, long operatorUid, EventNotificationType type, List<Long> userIds,
            List<String> userNames, boolean isSelf, String value) {
        this.gid = gid;
        this.operatorUid = operatorUid;
        this.type = type;
        this.userIds = userIds;
        this.userNames = userNames;
        this.isSelf = isSelf;
        this.value = value;
    }

    public GroupEvent(long gid, long operatorUid, EventNotificationType type, boolean isSelf, String value) {
        // Leaves both user lists null.
        this(gid, operatorUid, type, null, null, isSelf, value);
    }

    /** The event, or null when there is no such event type. */
    public static GroupEvent create(long gid, long operatorUid, EventNotificationType type, List<Long> userIds,
            List<String> userNames, Set<Long> memberUids) {
        // A null type yields no event, so callers must handle null; events made here always have
        // isSelf false and no value.
        if (type == null) {
            return null;
        }
        GroupEvent event = new GroupEvent(gid, operatorUid, type, userIds, userNames, false, null);
        event.memberUids = memberUids;
        return event;
    }

    public void setGroupOwnerName(String groupOwnerName) {
        this.groupOwnerName = groupOwnerName;
    }
}
