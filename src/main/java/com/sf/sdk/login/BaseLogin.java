/*
 * Holds what every sign-in module shares: its login type, an initialized flag, the application
 * context and a weak link to the starting page, which CallbackDispatcher reads when a sign-in
 * succeeds.
 */
package com.sf.sdk.login;

import android.content.Context;

import com.sf.sdk.core.SFSDKContext;
import com.sf.sdk.lifecycle.ActivityHost;

import java.lang.ref.WeakReference;

/**
 * Base of the third-party sign-in modules. A module reports through CallbackDispatcher.
 */
public abstract class BaseLogin {

    protected int loginType;
    protected boolean initialized;
    /**
     * The application context, for clients that outlive a page.
     */
    protected Context context = SFSDKContext.getInstance().getContext();
    /**
     * The page that started the sign-in, held weakly so a closed page can go.
     */
    protected WeakReference<ActivityHost> activityHostRef = new WeakReference<>(null);

    /**
     * Replaces the reference rather than updating it, so any earlier page is no longer held.
     */
    public void setActivityHost(ActivityHost host) {
        activityHostRef = new WeakReference<>(host);
    }

    /**
     * Starts the sign-in from the page.
     */
    public abstract void login(ActivityHost host);

    public abstract boolean isSdkAvailable();

    public abstract void logout();
}
