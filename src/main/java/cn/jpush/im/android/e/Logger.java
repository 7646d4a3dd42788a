/*
 * Thin static wrappers over android.util.Log, one per level from verbose to error, each taking a
 * tag and a message; the three-argument error also passes the throwable, so its stack trace is
 * logged too.
 */
package cn.jpush.im.android.e;

import android.util.Log;

public final class Logger {
    public static void verbose(String tag, String message) {
        Log.v(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
