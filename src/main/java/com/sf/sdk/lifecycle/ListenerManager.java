/*
 * Keeps each result listener once and passes every activity result and the destroy event to all of
 * them.
 */
package com.sf.sdk.lifecycle;

import android.content.Intent;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of one ActivityHost, each held once. Listeners may remove themselves while being
 * called.
 */
public class ListenerManager {

    /**
     * Copy-on-write, so a loop walks the snapshot taken when it began even if listeners remove
     * themselves.
     */
    private final CopyOnWriteArrayList<ActivityResultListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(ActivityResultListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(ActivityResultListener listener) {
        listeners.remove(listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityResultListener listener : listeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onDestroy() {
        for (ActivityResultListener listener : listeners) {
            listener.onDestroy();
        }
        // Cleared after notifying, so no listener outlives the destroyed page or hears of it
        // twice.
        listeners.clear();
    }
}
