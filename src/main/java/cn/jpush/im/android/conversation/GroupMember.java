package cn.jpush.im.android.conversation;

/** A member of a group and when (seconds) it joined. */
public class GroupMember {
    public final long uid;
    public final long joinTime;

    /**
     * No checks: zero or negative values are stored as given.
     */
    public GroupMember(long uid, long joinTime) {
        this.uid = uid;
        this.joinTime = joinTime;
    }
}
