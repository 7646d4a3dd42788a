/*
 * Reads the blocked uid list through GetNoDisturbListTask.idList under the "blacklist" key and
 * marks those users blocked in UserInfoCache; only when a callback was given does it then fetch
 * their user details for that callback.
 */
package cn.jpush.im.android.tasks;

import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.e.AppKeyUtil;
import cn.jpush.im.android.userdb.UserInfoCache;

import java.util.List;

/** Asks the server for the users the user blocked and marks them. */
public class GetBlackListTask {
    private final GetUserInfoListCallback callback;

    public GetBlackListTask(GetUserInfoListCallback callback, boolean... options) {
        this.callback = callback;
    }

    public void execute() {
        List<Long> uids = GetNoDisturbListTask.idList("blacklist");
        UserInfoCache.getInstance().updateBlockFlags(uids, true);
        if (callback != null) {
            AppKeyUtil.fetchUserInfos(uids, callback);
        }
    }
}
