/*
 * Read-only holder for one event in the general event sync. It carries the sender, two group ids,
 * a server message id, the target users by id and by name, an operator name, an extra value, a
 * time and a description. PacketHandler passes arrays of these to NotifyHandler.
 */
package cn.jpush.im.android.protocol.sync.event;

import java.util.ArrayList;
import java.util.List;

/** An event (logout, contacts, group members, retraction, ...) in the general event sync. */
public class NotifyMessage {
    private long eventId;
    private int eventType;
    private long fromUid;
    private long groupId;
    private long targetGid;
    private long serverMsgId;
    /**
     * Both target lists default to empty lists, not null.
     */
    private List<Long> toUidList = new ArrayList<Long>();
    private List<String> toUserNames = new ArrayList<String>();
    private String operatorName;
    private int extra;
    private long eventTime;
    private String description;

    public long getEventId() {
        return eventId;
    }

    public int getEventType() {
        return eventType;
    }

    public long getFromUid() {
        return fromUid;
    }

    public long getGroupId() {
        return groupId;
    }

    public long getTargetGid() {
        return targetGid;
    }

    public long getServerMsgId() {
        return serverMsgId;
    }

    public List<Long> getToUidList() {
        return toUidList;
    }

    public List<String> getToUserNames() {
        return toUserNames;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public int getExtra() {
        return extra;
    }

    public long getEventTime() {
        return eventTime;
    }

    /**
     * Unlike the other NotifyMessage holders, this returns the raw String, so it can be null where
     * they would return an empty string.
     */
    public String getDescription() {
        return description;
    }
}
