/*
 * Called from SFApplication at each application stage, and only onCreate does real work: it loads
 * the SDK config, finds which analytics plugins have their library, hands that list to
 * AccountTracker and then initializes each of them. The other hooks only log.
 */
package com.sf.sdk.core;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.sf.sdk.analytics.ThinkingDataPlugin;
import com.sf.sdk.firebase.FirebaseAnalyticsAdapter;
import com.sf.sdk.log.Logger;
import com.sf.sdk.tracking.AccountTracker;
import com.sf.sdk.tracking.AnalyticsPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the application lifecycle from SFApplication: loads the config and starts the
 * analytics plugins.
 */
public class SFAppInitializer {

    public static void attachBaseContext(Context base) {
        Logger.info("SFSDK", "SF sdk attached to " + base.getPackageName());
    }

    /**
     * Each plugin whose library is present is registered, then initialized in order.
     */
    public static void onCreate(Application application) {
        // Runs first, so the config is loaded before any plugin is checked or started.
        SFSDKContext.getInstance().init(application);
        AnalyticsPlugin[] all = {new ThinkingDataPlugin(), new FirebaseAnalyticsAdapter()};
        // The names line up with all by index, so reordering one array needs the same change in
        // the other.
        String[] names = {"ThinkingData", "Firebase"};
        List<AnalyticsPlugin> plugins = new ArrayList<>();
        for (AnalyticsPlugin plugin : all) {
            if (plugin.isAvailable()) {
                plugins.add(plugin);
            }
        }
        AccountTracker.getInstance().setPlugins(plugins);
        // Example: if only Firebase is available, index 0 is skipped and index 1 calls init with
        // "Firebase".
        for (int i = 0; i < all.length; i++) {
            if (plugins.contains(all[i])) {
                all[i].init(application, names[i]);
            }
        }
    }

    public static void onTerminate(Application application) {
        Logger.info("SFSDK", "SF sdk terminated.");
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        Logger.info("SFSDK", "Configuration changed: " + newConfig);
    }
}
