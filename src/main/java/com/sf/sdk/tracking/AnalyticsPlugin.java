/*
 * Base class that each analytics backend extends. init stores the context and the name used in log
 * lines. AccountTracker reads available before every event and calls onLogin, onLogout and
 * onUserLogout on all plugins. The base methods only log or do nothing, so a subclass overrides
 * the hooks it supports and calls onInitSuccess once it is ready, which lets the work
 * AccountTracker held run.
 */
package com.sf.sdk.tracking;

import android.content.Context;
import android.text.TextUtils;

import com.sf.sdk.SFRequestListener;
import com.sf.sdk.log.Logger;
import com.sf.sdk.model.LoginResult;

import java.util.Map;

/**
 * Base of the analytics plugins. SFAppInitializer registers each available plugin with
 * AccountTracker and calls init; events reach it through AccountTracker.
 */
public abstract class AnalyticsPlugin {

    protected Context context;
    protected String name;
    /**
     * True once the plugin can send events. Events before that are queued by the subclass.
     */
    protected boolean initialized;
    /**
     * Starts true. AccountTracker skips trackEvent for a plugin where it is false, but still
     * passes that plugin logins and logouts.
     */
    protected boolean available = true;

    public void init(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    /**
     * Whether the plugin's library is present.
     */
    public abstract boolean isAvailable();

    /**
     * Subclasses send the event and then answer the listener.
     */
    public void trackEvent(String category, String eventName, Map params, SFRequestListener listener) {
        // The base version only logs, and only when Logger.debug is set; it never answers the
        // listener.
        if (Logger.debug) {
            Logger.info("SFSDK", name + " track event. category:" + category + "; name:" + eventName + "; params:" + params);
        }
    }

    public void trackEvent(String category, String eventName, Map params) {
        trackEvent(category, eventName, params, null);
    }

    /**
     * Sends an SDK event to every registered plugin.
     */
    protected void track(String category, String eventName, Map params) {
        // Goes out through AccountTracker to every available plugin, this one included, not only
        // to this plugin.
        AccountTracker.getInstance().trackEvent(category, eventName, params, null);
    }

    /**
     * "category_name", or the name alone when there is no category.
     */
    protected String buildEventName(String category, String eventName) {
        // Example: ("account", "login") gives "account_login"; a null or "" category gives
        // "login".
        return TextUtils.isEmpty(category) ? eventName : category + "_" + eventName;
    }

    /**
     * Runs the events that AccountTracker held while the plugin was not ready.
     */
    protected void onInitSuccess() {
        // Whichever plugin finishes init first triggers the flush of all held work, not only its
        // own.
        AccountTracker.getInstance().flush();
    }

    public void setLogEnabled(boolean enabled) {
    }

    public void setUserId(String userId) {
    }

    public void setAccountId(String accountId) {
    }

    public void onLogin(LoginResult loginResult) {
        // The uid serves as both user id and account id; loginResult and its user must not be
        // null.
        setUserId(loginResult.getUser().getUid());
        setAccountId(loginResult.getUser().getUid());
    }

    public void onLogout() {
    }

    /**
     * The account itself left (cancelled), not just the session.
     */
    public void onUserLogout(LoginResult loginResult) {
    }
}
