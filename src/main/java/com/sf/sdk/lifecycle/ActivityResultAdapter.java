/*
 * Gives do-nothing bodies for both callbacks, so a ListenerManager can call either on a subclass
 * that overrides one.
 */
package com.sf.sdk.lifecycle;

import android.content.Intent;

/**
 * An ActivityResultListener with empty methods, to override only what is needed.
 */
public class ActivityResultAdapter implements ActivityResultListener {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
    }
}
