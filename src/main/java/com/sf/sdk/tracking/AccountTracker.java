/*
 * Process-wide singleton that fans SDK events and account changes out to the registered analytics
 * plugins. setPlugins fixes the list. trackEvent wraps the caller's listener so it hears at most
 * once and sends only to plugins marked available, while onLogin, onLogout and trackCancelAccount
 * reach every plugin. Work that cannot run before a plugin is ready waits in pending until a
 * plugin's onInitSuccess calls flush. Both lists are guarded by the instance lock, and callers
 * loop over copies outside it.
 */
package com.sf.sdk.tracking;

import android.content.Context;

import com.sf.sdk.SFRequestListener;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.model.LoginResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Sends the SDK's events and account changes to the registered analytics plugins.
 */
public class AccountTracker {

    private static final AccountTracker INSTANCE = new AccountTracker();

    private final List<AnalyticsPlugin> plugins = new ArrayList<>();
    /**
     * Work held for plugins that are not yet ready; flush and setPlugins empty it.
     */
    private final List<Runnable> pending = new ArrayList<>();

    public static AccountTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces the plugins, and drops work held for the old ones.
     */
    public synchronized void setPlugins(List<AnalyticsPlugin> list) {
        plugins.clear();
        plugins.addAll(list);
        pending.clear();
    }

    public synchronized List<AnalyticsPlugin> getPlugins() {
        // Returns a copy, so callers loop without the lock, and a setPlugins during the loop does
        // not change what they see.
        return new ArrayList<>(plugins);
    }

    /**
     * Holds work until a plugin is ready (see flush).
     */
    public synchronized void enqueue(Context context, Runnable runnable) {
        pending.add(runnable);
    }

    /**
     * Runs the held work once. Work whose plugin is still not ready queues itself again.
     */
    void flush() {
        List<Runnable> ready;
        synchronized (this) {
            // The held work is copied and the list emptied under the lock, then run outside it. A
            // runnable that queues itself again adds to the now-empty list, not the one being
            // iterated, which would throw ConcurrentModificationException; it then waits for the
            // next flush instead of looping.
            ready = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable runnable : ready) {
            runnable.run();
        }
    }

    public void trackEvent(String eventName, Map data, SFRequestListener listener) {
        trackEvent(null, eventName, data, listener);
    }

    /**
     * Each available plugin sends the event. The listener gets one answer: only the first answer
     * to arrive, from whichever plugin, is passed on.
     */
    public void trackEvent(String category, String eventName, Map data, final SFRequestListener listener) {
        // Shared by every plugin of this one call, so compareAndSet lets only the first onSuccess
        // or onFailed through. If one plugin fails first and another succeeds later, the listener
        // sees only the failure. With no available plugin, the listener is never called.
        final AtomicBoolean answered = new AtomicBoolean();
        SFRequestListener once = listener == null ? null : new SFRequestListener() {
            @Override
            public void onSuccess() {
                if (answered.compareAndSet(false, true)) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (answered.compareAndSet(false, true)) {
                    listener.onFailed(code, msg);
                }
            }
        };
        for (AnalyticsPlugin plugin : getPlugins()) {
            // A plugin that found its config incomplete at init takes no events.
            if (plugin.available) {
                // A null data becomes a new empty map for each plugin, so no plugin receives null.
                plugin.trackEvent(category, eventName, data == null ? new HashMap() : data, once);
            }
        }
    }

    public void reportParseError(String url, String content, String message) {
        Map data = new HashMap();
        data.put("url", url);
        data.put("content", content);
        data.put("message", message);
        // Sent with no category and no listener, so nothing learns whether it went out.
        trackEvent("response_parse_error", data, null);
    }

    public void trackLink(int type, SFUser user) {
        Map data = new HashMap();
        data.put("type", type);
        // The user must not be null; its uid goes into the event next to the link type.
        data.put("uid", user.getUid());
        trackEvent("account_link", data, null);
    }

    /**
     * The cancelled account leaves every plugin, then the event is sent.
     */
    public void trackCancelAccount(LoginResult result) {
        for (AnalyticsPlugin plugin : getPlugins()) {
            // Unlike trackEvent, this loop does not check available, so a plugin that takes no
            // events still drops the account.
            plugin.onUserLogout(result);
        }
        Map data = new HashMap();
        data.put("freeze_start", result.getFreezeStartTime());
        data.put("freeze_end", result.getFreezeEndTime());
        trackEvent("account_cancel", data, null);
    }

    public void onLogin(LoginResult result) {
        // Reaches every plugin, available or not, so user ids are set even where no events are
        // sent.
        for (AnalyticsPlugin plugin : getPlugins()) {
            plugin.onLogin(result);
        }
    }

    public void onLogout() {
        for (AnalyticsPlugin plugin : getPlugins()) {
            plugin.onLogout();
        }
    }
}
