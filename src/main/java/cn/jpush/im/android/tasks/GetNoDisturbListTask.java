package cn.jpush.im.android.tasks;

import android.content.ContentValues;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.UserSession;
import cn.jpush.im.android.e.ExtrasSerializer;
import cn.jpush.im.android.userdb.GroupPermissionChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Asks the server for the groups the user set to no-disturb and marks them. */
public class GetNoDisturbListTask {
    public GetNoDisturbListTask(boolean... options) {
    }

    public int execute() {
        ContentValues values = new ContentValues();
        values.put("no_disturb", 1);
        GroupPermissionChecker.updateFlags(idList("nodisturb"), values);
        // Always 0, whatever the server answered.
        return 0;
    }

    /** The ids of one of the user's lists on the server ("friends", "blacklist", "nodisturb", "blocked"). */
    static List<Long> idList(String list) {
        Long[] ids = ExtrasSerializer.fromJson(JCoreInterface.get(list, UserSession.getMyUid()), Long[].class);
        // An unreadable or absent answer gives an empty ArrayList. Otherwise the list is
        // fixed-size, backed by the array, so callers must not add to it.
        return ids == null ? new ArrayList<Long>() : Arrays.asList(ids);
    }
}
