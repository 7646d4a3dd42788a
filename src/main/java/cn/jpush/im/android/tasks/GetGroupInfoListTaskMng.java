package cn.jpush.im.android.tasks;

import cn.jpush.im.android.conversation.GroupInfo2;

public final class GetGroupInfoListTaskMng {
    /** A group asked for in a batch, and what the server gave for it. */
    public static class GroupEntity {
        public final long gid;
        public GroupInfo2 info;

        public GroupEntity(long gid, GroupInfo2 info) {
            this.gid = gid;
            this.info = info;
        }
    }
}
