// Stand-in for the Logger of the com.lma.module.android.library helper library, written from the
// app's callers.
package com.lma.module.android.library.core.logger;

import android.util.Log;

/**
 * Writes to android.util.Log the messages at or above the level set. A null message is logged as
 * "null".
 */
public class Logger {

    private static volatile LogLevel level = LogLevel.DEBUG;

    private Logger() {
    }

    public static void setLevel(LogLevel logLevel) {
        level = logLevel;
    }

    public static void d(String tag, String msg) {
        log(LogLevel.DEBUG, Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(LogLevel.INFO, Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(LogLevel.WARN, Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(LogLevel.ERROR, Log.ERROR, tag, msg);
    }

    private static void log(LogLevel msgLevel, int priority, String tag, String msg) {
        if (msgLevel.compareTo(level) >= 0) {
            Log.println(priority, tag, String.valueOf(msg));
        }
    }
}
