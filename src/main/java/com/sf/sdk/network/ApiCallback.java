/*
 * Callers get the raw JSON on success and pick out their own fields; a failure carries only a code
 * and a message.
 */
package com.sf.sdk.network;

import org.json.JSONObject;

/**
 * The answer of an ApiRequest or SimpleRequest: the whole JSON on success, else the code (-3 no
 * answer, -4 not JSON, or the server's code) and message.
 */
public interface ApiCallback {

    void onSuccess(JSONObject json);

    void onFailed(int code, String msg);
}
