/*
 * True only when the config's features list contains exactly "firebase".
 */
package com.sf.sdk.feature;

import com.sf.sdk.core.SFSDKContext;

/**
 * Whether the Firebase feature is switched on in the SDK config.
 */
public class FeatureChecker {

    public static boolean isAvailable() {
        return SFSDKContext.getInstance().isFeatureSupported("firebase");
    }
}
