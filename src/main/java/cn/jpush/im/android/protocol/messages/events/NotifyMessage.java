/*
 * Read-only holder for one contact or group-approval event from an event-sync array; PacketHandler
 * sorts events by getType into the contact helper or the approval helper, and events of neither
 * kind go nowhere.
 */
package cn.jpush.im.android.protocol.messages.events;

import cn.jpush.im.android.protocol.ByteString;

import java.util.ArrayList;
import java.util.List;

/** A contact or group-approval event in an event sync batch. */
public class NotifyMessage {
    private long eventId;
    private int type;
    private long fromUid;
    private long fromGid;
    private long gid;
    /**
     * Defaults to an empty list rather than null.
     */
    private List<Long> toUidList = new ArrayList<Long>();
    private int extra;
    private int returnCode;
    private long cTime;
    private String description;

    public long getEventId() {
        return eventId;
    }

    public int getType() {
        return type;
    }

    public long getFromUid() {
        return fromUid;
    }

    public long getFromGid() {
        return fromGid;
    }

    public long getGid() {
        return gid;
    }

    public List<Long> getToUidList() {
        return toUidList;
    }

    public int getExtra() {
        return extra;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public long getCTime() {
        return cTime;
    }

    /**
     * Wraps the description anew on each call; a null description reads as an empty string.
     */
    public ByteString getDescBytes() {
        return ByteString.copyFromUtf8(description);
    }
}
