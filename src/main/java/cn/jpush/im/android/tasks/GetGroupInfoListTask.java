/*
 * Fills each GroupEntity in the given map with the group read and stored by
 * GetGroupInfoTask.fetch. It then hands the same map, now filled, to the callback.
 */
package cn.jpush.im.android.tasks;

import java.util.Map;

/** Asks the server for several groups at once and keeps them. */
public class GetGroupInfoListTask {
    public abstract static class GetGroupInfoInBatchCallback {
        public abstract void gotResult(int responseCode, String responseMessage,
                Map<Long, GetGroupInfoListTaskMng.GroupEntity> groups);
    }

    private final Map<Long, GetGroupInfoListTaskMng.GroupEntity> groups;
    private final GetGroupInfoInBatchCallback callback;

    public GetGroupInfoListTask(String userName, Map<Long, GetGroupInfoListTaskMng.GroupEntity> groups,
            GetGroupInfoInBatchCallback callback, boolean... options) {
        this.groups = groups;
        this.callback = callback;
    }

    public void execute() {
        int code = 0;
        for (GetGroupInfoListTaskMng.GroupEntity entity : groups.values()) {
            // Each entity's info is overwritten, with null when the group is missing. One missing
            // group sets NO_SUCH_GROUP for the whole batch, but the loop goes on so the other
            // entities are still filled. An empty map gives 0.
            entity.info = GetGroupInfoTask.fetch(entity.gid);
            if (entity.info == null) {
                code = GetGroupInfoTask.NO_SUCH_GROUP;
            }
        }
        callback.gotResult(code, code == 0 ? "Success" : "group not exist", groups);
    }
}
