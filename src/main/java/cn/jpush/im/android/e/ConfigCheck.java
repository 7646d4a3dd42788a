/*
 * Gates API calls on an initialised context and a logged-in uid, and delivers callback results
 * either inline or on the main thread. check only logs when not ready; checkInit also sends
 * NOT_LOGGED_IN to a BasicCallback or GetUserInfoCallback. MessageComparator orders messages by
 * time.
 */
package cn.jpush.im.android.e;

import android.os.Handler;
import android.os.Looper;

import cn.jpush.im.android.ImContext;
import cn.jpush.im.android.UserSession;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.conversation.InternalMessage;
import cn.jpush.im.api.BasicCallback;

import java.util.Comparator;

/** Whether the client can work now (initialised, a user logged in), and how answers reach callbacks. */
public final class ConfigCheck {
    public static final int NOT_LOGGED_IN = 871300;
    private static final String TAG = "ConfigCheck";

    public static boolean check(String action) {
        // Both an application context and a non-zero uid are needed; a uid of 0 means no one is
        // logged in.
        boolean ready = ImContext.context != null && UserSession.getMyUid() != 0;
        if (!ready) {
            Logger.warn(TAG, "no user logged in: " + action);
        }
        return ready;
    }

    /**
     * Any other callback type, or null, gets no notification; the caller only sees false.
     */
    public static boolean checkInit(String action, Object callback) {
        if (check(action)) {
            return true;
        }
        if (callback instanceof BasicCallback) {
            notifyCallback((BasicCallback) callback, NOT_LOGGED_IN, "no user logged in");
        } else if (callback instanceof GetUserInfoCallback) {
            invokeCallback((GetUserInfoCallback) callback, NOT_LOGGED_IN, "no user logged in", null);
        }
        return false;
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * BasicCallback results are always posted with uiThread true, whereas invokeCallback follows
     * the callback's own isRunInUIThread.
     */
    public static void notifyCallback(final BasicCallback callback, final int code, final String message) {
        if (callback != null) {
            post(true, new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(code, message);
                }
            });
        }
    }

    public static void invokeCallback(final GetUserInfoCallback callback, final int code, final String message,
            final UserInfo userInfo) {
        if (callback != null) {
            post(callback.isRunInUIThread, new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(code, message, userInfo);
                }
            });
        }
    }

    /** Runs an answer on the main thread when asked to, else on this thread. */
    public static void post(boolean uiThread, Runnable answer) {
        // Runs inline when the UI thread is not required or already current, so the answer can run
        // before the caller returns; otherwise it is queued on the main looper and runs later.
        if (!uiThread || Looper.myLooper() == Looper.getMainLooper()) {
            answer.run();
        } else {
            new Handler(Looper.getMainLooper()).post(answer);
        }
    }

    /** Orders messages by the time they were created, then by their server id. */
    public static final class MessageComparator implements Comparator<InternalMessage> {
        @Override
        public int compare(InternalMessage a, InternalMessage b) {
            int byTime = Long.compare(a.getCreateTime(), b.getCreateTime());
            // When create times tie, both server ids must be non-null, since Long.compare unboxes
            // them.
            return byTime != 0 ? byTime : Long.compare(a.getServerMessageId(), b.getServerMessageId());
        }
    }
}
