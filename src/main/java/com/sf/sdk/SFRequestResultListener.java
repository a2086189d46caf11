/*
 * Same shape as SFRequestListener, except that success hands over a typed result.
 */
package com.sf.sdk;

/**
 * The outcome of a request with its result data.
 */
public interface SFRequestResultListener<T> {

    void onSuccess(T result);

    void onFailed(int code, String msg);
}
