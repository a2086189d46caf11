/*
 * onSuccess takes Object, so each caller casts to the result type its own call produces.
 */
package com.sf.sdk.network;

/**
 * The answer of an AccountApi call, its result already parsed (SFUser, LoginResult or null).
 */
public interface RequestCallback {

    void onSuccess(Object o);

    void onFailed(int code, String message);
}
