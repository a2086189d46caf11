/*
 * Defines the page a sign-in module starts activities from; results reach the listeners held by
 * the ListenerManager it returns.
 */
package com.sf.sdk.lifecycle;

import android.app.Activity;
import android.content.Intent;

/**
 * An SDK page that can start an activity for a result and hand the result to its listeners.
 */
public interface ActivityHost {

    Activity getActivity();

    ListenerManager getListenerManager();

    void startActivityForResult(Intent intent, int requestCode);

    /**
     * False once the page is finishing or destroyed.
     */
    boolean isActive();
}
