package cn.jpush.im.android.helpers;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.UserSession;

/** Ends the login session at the server and in the client. */
public final class LoginSessionHelper {
    /**
     * Logs out at the server, stops packets from reaching a receiver, then ends the local session.
     */
    public static void clear() {
        JCoreInterface.logout();
        JCoreInterface.setReceiver(null);
        UserSession.end();
    }
}
