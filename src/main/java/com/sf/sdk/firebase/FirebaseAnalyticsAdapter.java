/*
 * Connects Firebase Analytics to the SDK's analytics plugin system: init sets up the Firebase
 * instance with an "android_id" default parameter, then reports success. After init, tracked
 * events, login, logout and account changes go to Firebase. Calls to trackEvent made before init
 * has created the instance are queued and replayed. The shared SFSDKContext receives a snapshot of
 * the Firebase identifiers. That snapshot is also sent as a "firebase_success" event.
 */
package com.sf.sdk.firebase;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sf.sdk.SFRequestListener;
import com.sf.sdk.core.SFSDKContext;
import com.sf.sdk.data.SFFirebaseData;
import com.sf.sdk.core.MainThreadUtils;
import com.sf.sdk.log.Logger;
import com.sf.sdk.util.DeviceUtils;
import com.sf.sdk.helper.ContactHelper;
import com.sf.sdk.model.LoginResult;
import com.sf.sdk.feature.FeatureChecker;
import com.sf.sdk.tracking.AccountTracker;
import com.sf.sdk.tracking.AnalyticsPlugin;

import java.util.HashMap;
import java.util.Map;

/**
 * Every override but init and isAvailable reads firebaseAnalytics. onLogin, setAccountId and
 * onLogout call it directly, so they expect init to have run first.
 */
public class FirebaseAnalyticsAdapter extends AnalyticsPlugin {
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    public void init(Context context, final String pluginName) {
        super.init(context, pluginName);
        long start = SystemClock.elapsedRealtime();
        firebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
        Bundle params = new Bundle();
        params.putString("android_id", DeviceUtils.getAndroidId(context));
        firebaseAnalytics.setDefaultEventParameters(params);
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        final long elapsed = SystemClock.elapsedRealtime() - start;
        // The snapshot is built and reported on the main thread, after the setup values above are
        // in place.
        MainThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                SFFirebaseData data = createFirebaseData();
                SFSDKContext.getInstance().setFirebaseData(data);
                Logger.info("SFSDK", "FirebaseData: " + data.toJson());
                Map attributes = new HashMap();
                attributes.put("success", true);
                attributes.put("plugin", pluginName);
                attributes.put("content", data.toJson());
                attributes.put("time_interval", elapsed + "ms");
                // This success report goes through this plugin's own track call, with
                // "ThinkingData" as the event type.
                track("ThinkingData", "firebase_success", attributes);
            }
        });
        // initialized is set and onInitSuccess is called right after posting the runnable, without
        // waiting for it to run.
        initialized = true;
        Logger.info("SFSDK", "Firebase init successfully.");
        onInitSuccess();
    }

    @Override
    public void onLogin(LoginResult loginResult) {
        super.onLogin(loginResult);
        // Firebase's user id becomes the logged-in user's uid, so later events are tied to that
        // user.
        firebaseAnalytics.setUserId(loginResult.getUser().getUid());
    }

    @Override
    public void trackEvent(final String eventType, final String eventName, final Map properties, final SFRequestListener listener) {
        // Before init has run, the call is handed to AccountTracker.enqueue and replayed with
        // the same arguments. The listener is answered only by that replay.
        if (firebaseAnalytics == null) {
            AccountTracker.getInstance().enqueue(context, new Runnable() {
                @Override
                public void run() {
                    trackEvent(eventType, eventName, properties, listener);
                }
            });
            return;
        }

        // The base class is called before the Firebase upload.
        super.trackEvent(eventType, eventName, properties, listener);

        String fbEventName = buildEventName(eventType, eventName);
        try {
            // Success is reported as soon as logEvent returns. Only an exception thrown here
            // answers the listener with failure code -1.
            firebaseAnalytics.logEvent(fbEventName, ContactHelper.toBundle(properties));
            Logger.info("SFSDK", "Firebase event " + fbEventName + " uploaded successfully.");
            if (listener != null) {
                listener.onSuccess();
            }
        } catch (Exception e) {
            Logger.error("SFSDK", "Firebase event " + fbEventName + " uploaded failed.\n" + e.getMessage());
            e.printStackTrace();
            if (listener != null) {
                listener.onFailed(-1, e.getMessage());
            }
        }
    }

    @Override
    public void setAccountId(String accountId) {
        super.setAccountId(accountId);
        // setAccountId replaces the user id that onLogin set, so whichever ran last wins.
        firebaseAnalytics.setUserId(accountId);
    }

    private SFFirebaseData createFirebaseData() {
        // The instance id is set on the main thread. Session and app instance ids are filled when
        // their tasks succeed, so the object may be returned and serialized before some of them
        // are set.
        final SFFirebaseData data = new SFFirebaseData();
        MainThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    data.setFirebaseInstanceId(firebaseAnalytics.getFirebaseInstanceId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        firebaseAnalytics.getSessionId().addOnSuccessListener(new OnSuccessListener<Long>() {
            @Override
            public void onSuccess(Long sessionId) {
                data.setSessionId(sessionId);
            }
        });
        firebaseAnalytics.getAppInstanceId().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String appInstanceId) {
                data.setAppInstanceId(appInstanceId);
            }
        });
        return data;
    }

    @Override
    public boolean isAvailable() {
        try {
            // Looking up the class by name lets the plugin report itself unavailable when Firebase
            // is not bundled. Catching Throwable also covers a NoClassDefFoundError, which would
            // then return false.
            Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            return FeatureChecker.isAvailable();
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public void onLogout() {
        super.onLogout();
        // A null user id clears the user, so events after logout are no longer tied to the
        // previous user.
        firebaseAnalytics.setUserId(null);
    }
}
