/*
 * Reads the device's ANDROID_ID from the system settings; the result is null when the setting is
 * absent.
 */
package com.sf.sdk.util;

import android.content.Context;
import android.provider.Settings;

/**
 * Device ids.
 */
public class DeviceUtils {

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
