/*
 * Picks the text for a failure: any non-empty server message wins. Otherwise -3 maps to the
 * network-error string name and every other code to the unknown-error one.
 */
package com.sf.sdk.util;

import android.text.TextUtils;

/**
 * The message to show for a failed request: the server's message, else one for the code.
 */
public class ErrorUtils {

    /**
     * @return the message, or a string name that ResourceUtil.showToast resolves
     */
    public static String getErrorMessage(int code, String message) {
        if (!TextUtils.isEmpty(message)) {
            return message;
        }
        // Example: (-3, "") gives "R.string.sf_error_network", and (-4, null) gives
        // "R.string.sf_error_unknown".
        return code == -3 ? "R.string.sf_error_network" : "R.string.sf_error_unknown";
    }
}
