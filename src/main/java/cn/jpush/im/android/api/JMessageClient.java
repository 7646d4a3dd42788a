/*
 * Static entry points through which the app starts the client, logs in and out, and asks for user
 * data. init must run before login, or login reports NOT_INITIALIZED without calling
 * JCoreInterface. A successful login starts the UserSession, installs a PacketHandler as receiver,
 * looks up the user's own info and starts CommonManager's dispatching. The list and user queries
 * hand their callbacks to tasks, and event receivers are registered on the default EventBus.
 */
package cn.jpush.im.android.api;

import android.content.Context;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.ImContext;
import cn.jpush.im.android.UserSession;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.common.CommonManager;
import cn.jpush.im.android.e.AppKeyUtil;
import cn.jpush.im.android.e.ConfigCheck;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.android.helpers.LoginSessionHelper;
import cn.jpush.im.android.helpers.LogoutHelper;
import cn.jpush.im.android.helpers.notification.PacketHandler;
import cn.jpush.im.android.tasks.GetBlackListTask;
import cn.jpush.im.android.tasks.GetBlockedGroupsTask;
import cn.jpush.im.android.tasks.GetNoDisturbListTask;
import cn.jpush.im.android.tasks.GetUserInfoTask;
import cn.jpush.im.api.BasicCallback;

import java.util.List;

/** The messaging client's entry points for the app. */
public final class JMessageClient {
    /**
     * Code given to the login callback when init has not yet stored a context.
     */
    public static final int NOT_INITIALIZED = 871308;

    /**
     * Null before the first successful login and after logout; login sets it from
     * AppKeyUtil.lookupUser.
     */
    private static UserInfo myInfo;

    /** The app hands in its context once, when it starts. */
    public static void init(Context context) {
        // The application context is kept rather than the caller's, so the stored context does not
        // hold on to one activity.
        ImContext.context = context.getApplicationContext();
    }

    /** Logs a user in at the messaging server; the callback always answers on the main thread. */
    public static void login(String userName, String password, BasicCallback callback) {
        // These defaults are what the callback gets when the context is unset, because the server
        // login is then skipped.
        int code = NOT_INITIALIZED;
        String message = "client not initialized";
        if (ImContext.context != null) {
            Object[] result = JCoreInterface.login(userName, password);
            // login's result array is read as the Integer code at index 0 and the String message
            // at index 1.
            code = (Integer) result[0];
            message = (String) result[1];
        }
        // Everything that needs a logged-in user happens only on code 0, with the session started
        // before the receiver and the dispatching.
        if (code == 0) {
            UserSession.start(userName, JCoreInterface.getUid());
            JCoreInterface.setReceiver(new PacketHandler());
            myInfo = AppKeyUtil.lookupUser(JCoreInterface.getUid());
            CommonManager.getInstance().startDispatching();
        }
        // The callback is notified on every path, including NOT_INITIALIZED and server errors.
        ConfigCheck.notifyCallback(callback, code, message);
    }

    public static void logout() {
        // Clears the cached own info before the helpers clean up, so getMyInfo returns null from
        // here on.
        myInfo = null;
        LoginSessionHelper.clear();
        LogoutHelper.cleanUp();
    }

    public static UserInfo getMyInfo() {
        return myInfo;
    }

    public static void getUserInfo(String userName, GetUserInfoCallback callback) {
        new GetUserInfoTask(userName, JCoreInterface.getAppKey(), callback, true, false, false).execute();
    }

    public static void getNoDisturblist(BasicCallback callback) {
        // The int from the task's execute is passed on as the callback's code, with an empty
        // message.
        int code = new GetNoDisturbListTask(false).execute();
        ConfigCheck.notifyCallback(callback, code, "");
    }

    public static void getBlacklist(GetUserInfoListCallback callback) {
        new GetBlackListTask(callback, false).execute();
    }

    public static void getBlockedGroupsList(RequestCallback<List<Long>> callback) {
        new GetBlockedGroupsTask(callback, false).execute();
    }

    /** The subscriber's onEvent methods get the client's events (EventBus). */
    public static void registerEventReceiver(Object receiver) {
        EventBus.getDefault().register(receiver);
    }

    public static void unRegisterEventReceiver(Object receiver) {
        EventBus.getDefault().unregister(receiver);
    }
}
