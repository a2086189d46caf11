// Stand-in for Play services' ApiException: a failure with a status code (e.g. 12501, sign-in canceled).
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int statusCode;

    /**
     * Takes an int here, not a Status.
     */
    public ApiException(int statusCode) { super(statusCode + ": "); this.statusCode = statusCode; }

    public int getStatusCode() { return statusCode; }
}
