package cn.jpush.im.android.helpers;

import cn.jpush.im.android.ImContext;
import cn.jpush.im.android.userdb.ConversationManager;
import cn.jpush.im.android.userdb.UserInfoCache;
import cn.jpush.im.android.userdb.core.DatabaseManager;

/** Drops what the client kept for the user who logged out. */
public final class LogoutHelper {
    /**
     * Caches are emptied before the database is closed.
     */
    public static void cleanUp() {
        UserInfoCache.getInstance().clearCache();
        ConversationManager.getInstance().clear();
        DatabaseManager.getInstance(ImContext.context).close();
    }
}
