/*
 * Runs before a sign-in and returns whether INTERNET is granted. When it is not, it logs an error
 * under the tag "SFSDK" and leaves the next step to the caller.
 */
package com.sf.sdk.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.sf.sdk.log.Logger;

/**
 * Checks the permissions a sign-in needs.
 */
public class PermissionUtil {

    /**
     * Sign-in talks to the network, so it needs INTERNET.
     */
    public static boolean checkPermission(Activity activity) {
        // checkSelfPermission only reports the current grant and never asks the user, so a missing
        // permission just yields false here.
        if (activity.checkSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        Logger.error("SFSDK", "The INTERNET permission is not granted.");
        return false;
    }
}
