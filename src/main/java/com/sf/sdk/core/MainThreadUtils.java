/*
 * Sends work to the main thread through one Handler bound to the main looper.
 */
package com.sf.sdk.core;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public class MainThreadUtils {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Runs at once when called on the main thread, otherwise posts to it.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Runs synchronously, so the caller sees its effects on return.
            runnable.run();
        } else {
            HANDLER.post(runnable);
        }
    }
}
