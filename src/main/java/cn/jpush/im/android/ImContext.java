package cn.jpush.im.android;

import android.content.Context;

import cn.jpush.im.android.userdb.UserInfoCache;

/** What the client keeps of its host app: the context, and which conversation the app shows. */
public final class ImContext {
    /**
     * Set by JMessageClient.init. It stays null until then, and login reads null as not
     * initialized.
     */
    public static Context context;
    public static String currentTarget;
    public static boolean notificationDisabled;

    // a user's no-disturb flag was written: cached users are read again
    public static void onNoDisturbChanged() {
        UserInfoCache.getInstance().clearCache();
    }
}
