/*
 * Fetches the uid list named "friends" and resolves each uid to a UserEntry through
 * AppKeyUtil.lookupUser. Each resolved user is flagged as a friend and written to UserInfoCache.
 * The collected list is then handed to ConfigCheck.post with the callback's isRunInUIThread flag.
 */
package cn.jpush.im.android.tasks;

import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.conversation.UserEntry;
import cn.jpush.im.android.e.AppKeyUtil;
import cn.jpush.im.android.e.ConfigCheck;
import cn.jpush.im.android.userdb.UserInfoCache;

import java.util.ArrayList;
import java.util.List;

/** Asks the server for the user's friends and keeps them as friends. */
public class GetFriendListTask {
    private final GetUserInfoListCallback callback;

    public GetFriendListTask(GetUserInfoListCallback callback, boolean... options) {
        this.callback = callback;
    }

    public void execute() {
        final List<UserInfo> friends = new ArrayList<UserInfo>();
        for (long uid : GetNoDisturbListTask.idList("friends")) {
            UserEntry friend = AppKeyUtil.lookupUser(uid);
            // A uid that resolves to no user is skipped, so the list can be shorter than the
            // server's list while the code stays 0.
            if (friend != null) {
                friend.setFriend(true);
                UserInfoCache.getInstance().updateUser(friend);
                friends.add(friend);
            }
        }
        if (callback != null) {
            // friends is final so the anonymous Runnable can capture it and read it once the post
            // runs it.
            ConfigCheck.post(callback.isRunInUIThread, new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, "Success", friends);
                }
            });
        }
    }
}
