package com.sf.sdk.http;

/**
 * The answer of an HttpClient request, delivered on the request thread.
 */
public interface HttpCallback {

    /**
     * The request could not be sent or no answer came back.
     */
    void onFailure();

    /**
     * @param body      the answer body
     * @param localTime local time in ms when the answer arrived
     */
    void onResponse(String body, long localTime);
}
