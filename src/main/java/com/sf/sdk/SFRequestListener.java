/*
 * Two-way callback: a plain success, or a failure code with its message.
 */
package com.sf.sdk;

/**
 * The outcome of a request that has no result data.
 */
public interface SFRequestListener {

    void onSuccess();

    void onFailed(int code, String msg);
}
