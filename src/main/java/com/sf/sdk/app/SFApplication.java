package com.sf.sdk.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.sf.sdk.core.SFAppInitializer;

/**
 * Application class that forwards the application lifecycle to the SDK.
 * Configure it in your <code>AndroidManifest</code> file:
 * <p>
 * <pre>
 * &lt;application
 * android:name="com.sf.sdk.app.SFApplication"/&gt;
 * </pre>
 * <p>
 * @see #onCreate
 */

public class SFApplication extends Application {

    public static void onCreateInternal(SFApplication application) {
        application.callSuperOnCreate();
        SFAppInitializer.onCreate(application);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        SFAppInitializer.onTerminate(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        SFAppInitializer.attachBaseContext(base);
        // MultiDex.install needs the attached base context, so it must come after
        // super.attachBaseContext.
        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SFAppInitializer.onConfigurationChanged(newConfig);
    }

    /**
     * Called when the application is starting, before any other application objects have been created.
     */
    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/sf/sdk/app/SFApplication;->onCreate()V");
        // Runs before the superclass onCreate and SFAppInitializer.onCreate.
        DexBridge.appClassOnCreateBefore(this);
        onCreateInternal(this);
    }

    /**
     * Exists because the static onCreateInternal cannot call super.onCreate itself.
     */
    private void callSuperOnCreate() {
        super.onCreate();
    }
}
