// Stand-in for SafeDK's Logger: logs the message at DEBUG (tag "SafeDK").
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
