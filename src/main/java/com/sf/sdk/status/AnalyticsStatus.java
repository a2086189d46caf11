/*
 * Process-wide flag that starts false; it is volatile, so a value set on one thread is seen at
 * once by isInitialized on any other.
 */
package com.sf.sdk.status;

/**
 * Whether ThinkingData finished its init, for the calls that use it directly.
 */
public class AnalyticsStatus {

    private static volatile boolean initialized;

    public static void setInitialized(boolean value) {
        initialized = value;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
