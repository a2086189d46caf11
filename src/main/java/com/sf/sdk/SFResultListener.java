/*
 * Callback that gets a typed result through onResult, or a failure code and message.
 */
package com.sf.sdk;

/**
 * A result, or the failure that stopped it.
 */
public interface SFResultListener<T> {

    void onResult(T result);

    void onFailed(int code, String msg);
}
