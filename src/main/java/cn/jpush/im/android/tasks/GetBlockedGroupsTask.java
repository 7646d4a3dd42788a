/*
 * Reads the server list named "blocked" through GetNoDisturbListTask.idList and sets the blocked
 * column to 1 on those groups' stored rows. It then hands the same ids to the callback with code
 * 0.
 */
package cn.jpush.im.android.tasks;

import android.content.ContentValues;

import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.userdb.GroupPermissionChecker;

import java.util.List;

/** Asks the server for the groups the user blocked and marks them. */
public class GetBlockedGroupsTask {
    private final RequestCallback<List<Long>> callback;

    public GetBlockedGroupsTask(RequestCallback<List<Long>> callback, boolean... options) {
        this.callback = callback;
    }

    public void execute() {
        List<Long> gids = GetNoDisturbListTask.idList("blocked");
        ContentValues values = new ContentValues();
        values.put("blocked", 1);
        // An empty id list changes no row, because updateFlags skips the update.
        GroupPermissionChecker.updateFlags(gids, values);
        if (callback != null) {
            callback.gotResult(0, "Success", gids);
        }
    }
}
