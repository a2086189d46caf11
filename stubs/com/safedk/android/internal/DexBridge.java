// Stand-in for SafeDK's DexBridge: no SDK monitoring is hooked in; the call is only logged (tag "SafeDK").
package com.safedk.android.internal;

import android.app.Application;
import android.util.Log;

public class DexBridge {
    public static void appClassOnCreateBefore(Application app) {
        Log.d("SafeDK", "appClassOnCreateBefore " + app.getClass().getName());
    }
}
