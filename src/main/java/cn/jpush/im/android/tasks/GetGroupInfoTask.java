/*
 * Reads one group's JSON under the "group" key, parses it into InternalGroupInfo and stores it
 * through GroupMemberStore. If a callback was given, the outcome goes to it through
 * ConfigCheck.post. fetch is also called by the batch task and the members task, so those paths
 * store what they read too.
 */
package cn.jpush.im.android.tasks;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.conversation.InternalGroupInfo;
import cn.jpush.im.android.e.ConfigCheck;
import cn.jpush.im.android.e.ExtrasSerializer;
import cn.jpush.im.android.userdb.GroupMemberStore;

/** Asks the server for a group, members included, and keeps it. */
public class GetGroupInfoTask {
    public static final int NO_SUCH_GROUP = 898004;
    private final long gid;
    private final GetGroupInfoCallback callback;

    public GetGroupInfoTask(long gid, GetGroupInfoCallback callback, boolean... options) {
        this.gid = gid;
        this.callback = callback;
    }

    public void execute() {
        // The group is fetched, and stored when found, before anything is posted, so the callback
        // sees a group that is already in the database.
        final InternalGroupInfo group = fetch(gid);
        if (callback != null) {
            ConfigCheck.post(callback.isRunInUIThread, new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(group == null ? NO_SUCH_GROUP : 0, group == null ? "group not exist" : "Success",
                            group);
                }
            });
        }
    }

    static InternalGroupInfo fetch(long gid) {
        // A null result, whether the group is missing or the JSON does not parse, is returned as
        // is and stores nothing. saveGroup also makes a cached conversation of this group drop its
        // target info.
        InternalGroupInfo group = ExtrasSerializer.fromJson(JCoreInterface.get("group", gid), InternalGroupInfo.class);
        if (group != null) {
            GroupMemberStore.getInstance().saveGroup(group);
        }
        return group;
    }
}
