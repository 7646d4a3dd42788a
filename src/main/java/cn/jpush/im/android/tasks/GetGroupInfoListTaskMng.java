package cn.jpush.im.android.tasks;

import cn.jpush.im.android.conversation.InternalGroupInfo;

public final class GetGroupInfoListTaskMng {
    /** A group asked for in a batch, and what the server gave for it. */
    public static class GroupEntity {
        public final long gid;
        /**
         * Filled by GetGroupInfoListTask; null after a fetch means the server has no such group.
         */
        public InternalGroupInfo info;

        public GroupEntity(long gid, InternalGroupInfo info) {
            this.gid = gid;
            this.info = info;
        }
    }
}
