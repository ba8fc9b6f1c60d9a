/*
 * A thin wrapper over android.util.Log that prefixes each message with the method name, e.g.
 * "post: notice.gift failed: ...".
 */
package cn.uc.gamesdk.core.log;

import android.util.Log;

/** The SDK's log, written to android.util.Log. */
public class Logger {

    public static void log(String tag, String method, String msg) {
        Log.i(tag, method + ": " + msg);
    }

    public static void debug(String tag, String method, String msg) {
        Log.d(tag, method + ": " + msg);
    }

    public static void warn(String tag, String method, String msg) {
        Log.w(tag, method + ": " + msg);
    }

    /** An error report: its type, level (1 low to 3 high) and flag go with the message. */
    public static void report(String tag, String method, String type, String msg, Throwable t,
            int level, String flag) {
        // Formats as "method [type, level N, flag]: msg" at error level; Log.e prints the stack
        // trace of t when t is not null.
        Log.e(tag, method + " [" + type + ", level " + level + ", " + flag + "]: " + msg, t);
    }

    public static void logException(String tag, String method, String type, String msg, Throwable t,
            int level, String flag) {
        // Delegates unchanged to report.
        report(tag, method, type, msg, t, level, flag);
    }
}
