/*
 * Keeps the logged-in user's name, uid, session id and global no-disturb value as static state.
 * Every accessor except getNotificationFlag holds the class lock, so a reader on another thread
 * never sees a session that start or end has only half written. start fills the state and end
 * clears it.
 */
package cn.jpush.im.android;

import android.app.Notification;

/** The logged-in user's session. */
public final class UserSession {
    private static String userName;
    private static long uid;
    private static long sessionId;
    private static int noDisturbGlobal;
    // sound, vibration and light for each notification
    private static final int NOTIFICATION_FLAG = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;

    public static synchronized void start(String name, long id) {
        userName = name;
        uid = id;
        // Each call to start takes a fresh value from nanoTime, so two logins in one process get
        // different session ids.
        sessionId = System.nanoTime();
        // start resets the global no-disturb value to 0, but end leaves it as it is, so it can
        // still be read after logout until the next start.
        noDisturbGlobal = 0;
    }

    public static synchronized void end() {
        userName = null;
        uid = 0;
        sessionId = 0;
    }

    public static synchronized long getMyUid() {
        return uid;
    }

    public static synchronized String getMyUserName() {
        return userName;
    }

    public static synchronized long getCurrentSessionId() {
        return sessionId;
    }

    public static synchronized int getNoDisturbGlobal() {
        return noDisturbGlobal;
    }

    public static synchronized void setNoDisturbAll(int value) {
        noDisturbGlobal = value;
    }

    public static int getNotificationFlag() {
        return NOTIFICATION_FLAG;
    }
}
