/*
 * Finds a user by uid, or by user name turned into a uid through a "uid" lookup, and reads the
 * user with AppKeyUtil.lookupUser. A user that is found is cached in UserInfoCache. The user, or
 * NO_SUCH_USER, is then reported through ConfigCheck.invokeCallback.
 */
package cn.jpush.im.android.tasks;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.conversation.UserEntry;
import cn.jpush.im.android.e.AppKeyUtil;
import cn.jpush.im.android.e.ConfigCheck;
import cn.jpush.im.android.e.JsonUtil;
import cn.jpush.im.android.userdb.UserInfoCache;

/** Asks the server for a user's info and keeps it. The request's options change nothing here: the server answers at once. */
public class GetUserInfoTask {
    private final long uid;
    private final String userName;
    private final GetUserInfoCallback callback;

    public GetUserInfoTask(long uid, GetUserInfoCallback callback, boolean... options) {
        this.uid = uid;
        this.userName = null;
        this.callback = callback;
    }

    public GetUserInfoTask(String userName, String appKey, GetUserInfoCallback callback, boolean... options) {
        // execute chooses the path by userName being null, so this 0 is only a placeholder for the
        // name-based form.
        this.uid = 0;
        this.userName = userName;
        this.callback = callback;
    }

    public void execute() {
        // With a name, the uid is the server's answer parsed by JsonUtil.parseLong; a uid given
        // directly is used as is.
        long id = userName == null ? uid : JsonUtil.parseLong(JCoreInterface.get("uid", userName));
        UserEntry user = AppKeyUtil.lookupUser(id);
        if (user != null) {
            // The cache is updated before the callback is invoked.
            UserInfoCache.getInstance().updateUser(user);
        }
        ConfigCheck.invokeCallback(callback, user == null ? JCoreInterface.NO_SUCH_USER : 0,
                user == null ? "user not exist" : "Success", user);
    }
}
