/*
 * The callback pair a ListenerManager fans out: each activity result, then one final destroy.
 */
package com.sf.sdk.lifecycle;

import android.content.Intent;

/**
 * Receives an ActivityHost's results and its destruction.
 */
public interface ActivityResultListener {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();
}
