/*
 * Maps uids to a user name and app key pair. lookupUser fetches a user's record through
 * JCoreInterface, parses it into a UserEntry and records the pair in a static concurrent map that
 * getUserAppKey and toUserId read. The fetch methods call lookupUser once per uid and answer
 * through callbacks: fetchAppKeys and fetchUsers stop at the first unknown uid, while
 * fetchUserInfos keeps every user it finds.
 */
package cn.jpush.im.android.e;

import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.conversation.UserEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Who a uid is (user name and app key): known locally, or asked of the server. */
public final class AppKeyUtil {
    /**
     * uid to {userName, appKey}; entries are added or replaced but never removed here.
     */
    private static final Map<Long, String[]> known = new ConcurrentHashMap<Long, String[]>();

    public abstract static class ResultCallback {
        public abstract void gotResult(int responseCode, String responseMessage, List<String> userNames);
    }

    public interface ContactsCallBack {
        void execute(String appKey);

        void onError();
    }

    /** The server's record of a user, or null when it knows none. */
    public static UserEntry lookupUser(long uid) {
        // A null result, meaning no record, leaves the map unchanged.
        UserEntry user = ExtrasSerializer.fromJson(JCoreInterface.get("user", uid), UserEntry.class);
        if (user != null) {
            updateUserId(user.getUserName(), user.getAppKey(), uid);
        }
        return user;
    }

    public static void updateUserId(String userName, String appKey, long uid) {
        known.put(uid, new String[]{userName, appKey});
    }

    public static String getUserAppKey(long uid) {
        String[] names = known.get(uid);
        return names == null ? null : names[1];
    }

    /**
     * Linear scan of the known pairs; 0 when none matches both values, and only uids already
     * looked up can be found. TextUtils.equals lets null match null.
     */
    public static long toUserId(String appKey, String userName) {
        for (Map.Entry<Long, String[]> entry : known.entrySet()) {
            if (TextUtils.equals(entry.getValue()[0], userName) && TextUtils.equals(entry.getValue()[1], appKey)) {
                return entry.getKey();
            }
        }
        return 0;
    }

    public static void fetchAppKey(long uid, ContactsCallBack callback) {
        fetchAppKeys(Collections.singletonList(uid), callback);
    }

    /**
     * Starts from this app's own key and overwrites it per uid, so the result is the last uid's
     * app key. Example: uids [1, 2] with keys A and B give B; an empty list gives the app's key.
     */
    public static void fetchAppKeys(List<Long> uids, ContactsCallBack callback) {
        String appKey = JCoreInterface.getAppKey();
        for (long uid : uids) {
            UserEntry user = lookupUser(uid);
            if (user == null) {
                callback.onError();
                return;
            }
            appKey = user.getAppKey();
        }
        callback.execute(appKey);
    }

    public static void fetchUserInfo(long uid, GetUserInfoListCallback callback) {
        fetchUserInfos(Collections.singletonList(uid), callback);
    }

    public static void fetchUserInfos(Collection<Long> uids, final GetUserInfoListCallback callback) {
        final List<UserInfo> users = new ArrayList<UserInfo>();
        for (long uid : uids) {
            UserEntry user = lookupUser(uid);
            if (user != null) {
                users.add(user);
            }
        }
        // 0 only when every uid resolved; otherwise the callback still receives the users that
        // did.
        final int code = users.size() == uids.size() ? 0 : JCoreInterface.NO_SUCH_USER;
        ConfigCheck.post(callback.isRunInUIThread, new Runnable() {
            @Override
            public void run() {
                callback.gotResult(code, code == 0 ? "Success" : "user not exist", users);
            }
        });
    }

    /**
     * Answers on the calling thread, unlike fetchUserInfos, which goes through ConfigCheck.post.
     */
    public static void fetchUsers(Collection<Long> uids, ResultCallback callback) {
        List<String> userNames = new ArrayList<String>();
        for (long uid : uids) {
            UserEntry user = lookupUser(uid);
            if (user == null) {
                callback.gotResult(JCoreInterface.NO_SUCH_USER, "user not exist", null);
                return;
            }
            userNames.add(user.getUserName());
        }
        callback.gotResult(0, "Success", userNames);
    }
}
