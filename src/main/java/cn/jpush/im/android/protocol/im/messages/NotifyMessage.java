/*
 * Read-only holder for one online event notification, with getters only; PacketHandler routes it
 * by event type and fetches users from its sender or from its receiver list.
 */
package cn.jpush.im.android.protocol.im.messages;

import cn.jpush.im.android.protocol.ByteString;

import java.util.ArrayList;
import java.util.List;

/** An event notification the server pushes while the user is online (contacts, groups). */
public class NotifyMessage {
    private long eventId;
    private int eventType;
    private long fromUid;
    private long gid;
    /**
     * Starts as an empty list, so getToUidList does not return null unless something replaces the
     * field.
     */
    private List<Long> toUidList = new ArrayList<Long>();
    private int extra;
    private int returnCode;
    private long ctime;
    private String description;
    private String extraDescription;

    public long getEventId() {
        return eventId;
    }

    public int getEventType() {
        return eventType;
    }

    public long getFromUid() {
        return fromUid;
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

    public long getCtime() {
        return ctime;
    }

    /**
     * Builds a new ByteString on each call; a null description reads as an empty string.
     */
    public ByteString getDescription() {
        return ByteString.copyFromUtf8(description);
    }

    public ByteString getExtraDescription() {
        return ByteString.copyFromUtf8(extraDescription);
    }
}
