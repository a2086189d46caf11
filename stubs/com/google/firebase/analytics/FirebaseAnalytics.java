// Stand-in for Firebase Analytics: nothing is sent; it keeps ids and default parameters and logs events and
// user id changes (tag "FirebaseAnalytics").
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import com.google.android.gms.tasks.Task;
import java.util.UUID;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private final String appInstanceId = UUID.randomUUID().toString().replace("-", "");
    /**
     * Fixed for the process; Firebase starts a new session after inactivity, 30 minutes by
     * default.
     */
    private final Long sessionId = System.currentTimeMillis() / 1000;
    private final Bundle defaults = new Bundle();
    private boolean enabled = true;
    private String userId;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public synchronized void setDefaultEventParameters(Bundle params) {
        if (params == null) defaults.clear(); else defaults.putAll(params);
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) { this.enabled = enabled; }

    public synchronized void setUserId(String id) {
        userId = id;
        Log.i(TAG, "Setting user id: " + id);
    }

    /**
     * Any name is accepted here; Firebase drops reserved or malformed event names.
     */
    public synchronized void logEvent(String name, Bundle params) {
        if (!enabled) return;
        Bundle all = new Bundle(defaults);
        if (params != null) all.putAll(params);
        Log.i(TAG, "Logging event: " + name + ", user id: " + userId + ", params: " + all);
    }

    public String getFirebaseInstanceId() { return appInstanceId; }

    public synchronized Task<Long> getSessionId() {
        return new Task<Long>(enabled ? sessionId : null, null) { };
    }

    public synchronized Task<String> getAppInstanceId() {
        return new Task<String>(enabled ? appInstanceId : null, null) { };
    }
}
