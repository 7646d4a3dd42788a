package cn.jpush.im.android.api.event;

import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.android.protocol.im.messages.NotifyMessage;

import java.util.List;

/** A request to join a group was approved: the approved users are now members. */
public class GroupApprovedNotificationEvent {
    private final boolean isAgreed;
    private final long approvalEventId;
    private final long gid;
    private final long operatorUid;
    /**
     * Stored as given, not copied.
     */
    private final List<Long> approvedUids;

    public GroupApprovedNotificationEvent(boolean isAgreed, long approvalEventId, long gid, long operatorUid,
            List<Long> approvedUids) {
        this.isAgreed = isAgreed;
        this.approvalEventId = approvalEventId;
        this.gid = gid;
        this.operatorUid = operatorUid;
        this.approvedUids = approvedUids;
    }

    public long getGid() {
        return gid;
    }

    // members added by the group's event: posted as approved with the event's own id
    public static void processAndSendGroupApprovedEvent(NotifyMessage notification) {
        // isAgreed is always true here. The notification's sender becomes the operator, and its
        // target list becomes the approved uids.
        EventBus.getDefault().post(new GroupApprovedNotificationEvent(true, notification.getEventId(),
                notification.getGid(), notification.getFromUid(), notification.getToUidList()));
    }
}
