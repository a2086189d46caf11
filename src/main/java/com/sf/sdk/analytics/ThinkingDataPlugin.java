/*
 * Connects the ThinkingData analytics library to the SDK's analytics plugin base. init reads the
 * ThinkingData app id and server URL from the SDK config, starts TDAnalytics, stores a snapshot of
 * its identifiers in SFSDKContext and reports a timed "thinking_success" event. The initialized
 * field gates trackEvent: events sent before init completes are queued on AccountTracker and run
 * again later. Logout and user-id changes are mapped onto TDAnalytics logout and login.
 */
package com.sf.sdk.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.thinkingdata.analytics.TDAnalytics;
import cn.thinkingdata.analytics.TDConfig;

import com.sf.sdk.SFRequestListener;
import com.sf.sdk.core.SFSDKContext;
import com.sf.sdk.data.SFThinkingData;
import com.sf.sdk.impl.SFPlatformHolder;
import com.sf.sdk.log.Logger;
import com.sf.sdk.model.LoginResult;
import com.sf.sdk.status.AnalyticsStatus;
import com.sf.sdk.tracking.AccountTracker;
import com.sf.sdk.tracking.AnalyticsPlugin;
import com.sf.sdk.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The ThinkingData analytics plugin.
 */
public class ThinkingDataPlugin extends AnalyticsPlugin {


    @Override
    public void init(final Context context, final String name) {
        super.init(context, name);
        // initialized is reset before any check, so a repeated init makes trackEvent queue events
        // until this run completes.
        initialized = false;
        // When ThinkingData is disabled, init returns with initialized still false; trackEvent
        // checks the same flag first, so nothing is queued in that case.
        if (!SFSDKContext.getInstance().isThinkingDataEnabled()) {
            Logger.warn("SFSDK", "ThinkingData analytic plugin is not enabled.");
            return;
        }

        // Time the initialization for the 'thinking_success' event
        long begin = SystemClock.elapsedRealtime();
        // The global AnalyticsStatus flag is cleared here and set to true only after every setup
        // step below has run.
        AnalyticsStatus.setInitialized(false);

        // Get the appId and serverUrl from the configurations.
        String appId = SFSDKContext.getInstance().getConfig().getThinkingAppId();
        String serverUrl = SFSDKContext.getInstance().getConfig().getThinkingServerUrl();
        // A missing app id or server URL marks the plugin unavailable and returns with initialized
        // still false.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(serverUrl)) {
            available = false;
            Logger.error("SFSDK", "ThinkingData appId and serverUrl is null or empty.");
            return;
        }

        Logger.info("SFSDK", "ThinkingData appId:" + appId + ", serverUrl:" + serverUrl);

        // Library logging follows the platform's debug mode; setLogEnabled can change it later.
        TDAnalytics.enableLog(SFPlatformHolder.getInstance().isDebugMode());
        TDAnalytics.init(TDConfig.getInstance(context, appId, serverUrl));
        try {
            // android_id becomes a super property, so it goes with every event; any failure here
            // is swallowed and init carries on.
            TDAnalytics.setSuperProperties(new JSONObject(new HashMap() {
                {
                    put("android_id", DeviceUtils.getAndroidId(context));
                }
            }));
        } catch (Exception e) {
        }

        TDAnalytics.enableAutoTrack(63);

        // The snapshot is built after TDAnalytics.init, so its device id, distinct id and
        // properties come from the running instance.
        SFThinkingData tData = buildEventData();
        SFSDKContext.getInstance().setThinkingData(tData);
        Logger.info("SFSDK", "ThinkingData: " + tData.toJson());

        // initialized is set before onInitSuccess and the success event, so the trackEvent call
        // below goes straight to TDAnalytics instead of being queued.
        initialized = true;

        AnalyticsStatus.setInitialized(true);
        Logger.info("SFSDK", "ThinkingData init successfully.");

        onInitSuccess();

        // For example, begin 1000 and now 1250 give "250ms" as time_interval.
        long duration = SystemClock.elapsedRealtime() - begin;
        Map param = new HashMap();
        param.put("success", true);
        param.put("plugin", name);
        param.put("content", tData.toJson());
        param.put("time_interval", duration + "ms");
        trackEvent("ThinkingData", "thinking_success", param);
    }

    @Override
    public void onLogout() {
        super.onLogout();

        // Both logout paths clear the ThinkingData login id.
        TDAnalytics.logout();
    }

    @Override
    public void onUserLogout(LoginResult loginResult) {
        super.onUserLogout(loginResult);

        TDAnalytics.logout();
    }


    @Override
    public void trackEvent(final String category, final String eventName, final Map params, final SFRequestListener listener) {
        if (!SFSDKContext.getInstance().isThinkingDataEnabled()) {
            return;
        }
        // The queued runnable calls trackEvent again with the same arguments, which re-checks both
        // flags when it runs.
        if (!initialized) {
            // Retry the event once the plugin is ready
            AccountTracker.getInstance().enqueue(this.context, new Runnable() {
                @Override
                public void run() {
                    trackEvent(category, eventName, params, listener);
                }
            });
            return;
        }

        // The base class handles the event first; the name TDAnalytics receives comes from
        // buildEventName, and the listener then gets onSuccess, or onFailed(-1, message) if
        // building the JSON or tracking throws.
        super.trackEvent(category, eventName, params, listener);
        String event = buildEventName(category, eventName);
        try {
            TDAnalytics.track(event, new JSONObject(params));
            Logger.info("SFSDK", "ThinkingData event " + event + " uploaded successfully.");
            if (listener != null) {
                listener.onSuccess();
            }
        } catch (Exception e) {
            Logger.error("SFSDK", "ThinkingData event " + event + " uploaded failed.\n" + e.getMessage());
            e.printStackTrace();

            if (listener != null) {
                listener.onFailed(-1, e.getMessage());
            }
        }
    }

    @Override
    public void setLogEnabled(boolean enabled) {
        super.setLogEnabled(enabled);

        TDAnalytics.enableLog(enabled);
    }

    @Override
    public void setUserId(final String userId) {
        super.setUserId(userId);

        // A null or empty id logs the user out of ThinkingData instead of logging in with a blank
        // id.
        if (TextUtils.isEmpty(userId)) {
            TDAnalytics.logout();
        } else {
            TDAnalytics.login(userId);
        }
    }

    private SFThinkingData buildEventData() {
        SFThinkingData data = new SFThinkingData();
        data.setSdkVersion("3.0.0");
        data.setDeviceId(TDAnalytics.getDeviceId());
        data.setDistinctId(TDAnalytics.getDistinctId());
        data.setLocalRegion(TDAnalytics.getLocalRegion());
        data.setSuperProperties(TDAnalytics.getSuperProperties());
        data.setPresetProperties(TDAnalytics.getPresetProperties().toEventPresetProperties());
        return data;
    }

    /**
     * Only checks that the ThinkingData class can be loaded; catching Throwable also covers
     * linkage errors.
     */
    @Override
    public boolean isAvailable() {
        try {
            Class.forName("cn.thinkingdata.analytics.TDAnalytics");
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
