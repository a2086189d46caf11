/*
 * Static wrappers over android.util.Log at info, warn and error level; exception also passes the
 * throwable so its stack trace is logged. None of these methods reads debug.
 */
package com.sf.sdk.log;

import android.util.Log;

/**
 * The SDK's logger. Info lines are always written; debug turns on the extra request traces.
 */
public class Logger {

    /**
     * Set by SFPlatform.setDebugMode.
     */
    public static boolean debug = false;

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void exception(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}
