/*
 * Event listing nickname changes in one group; each ChangeEntity records who made a change, the
 * target uids, the new nickname and its time.
 */
package cn.jpush.im.android.api.event;

import java.util.List;

public class GroupMemNicknameChangedEvent {
    /**
     * An immutable record, since all four fields are final and set in the constructor; the uid
     * list, though, is kept as the reference passed in.
     */
    public static class ChangeEntity {
        private final long fromUid;
        private final List<Long> toUidList;
        private final String nickname;
        private final long cTime;

        public ChangeEntity(long fromUid, List<Long> toUidList, String nickname, long cTime) {
            this.fromUid = fromUid;
            this.toUidList = toUidList;
            this.nickname = nickname;
            this.cTime = cTime;
        }
    }

    private final long gid;
    private final List<ChangeEntity> changes;

    public GroupMemNicknameChangedEvent(long gid, List<ChangeEntity> changes) {
        this.gid = gid;
        this.changes = changes;
    }
}
