/*
 * Wraps startActivityForResult, so the pages that report a result back to their caller are all
 * started through one call.
 */
package com.sf.sdk.helper;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the SDK pages.
 */
public class Navigator {

    /**
     * The request code comes back to the caller's onActivityResult with the page's result.
     */
    public static void startForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
