/*
 * Sends plain HTTP requests to a URL used exactly as given, with no base domain, common parameters
 * or signing. get and postJson add a random "rn" parameter, while post sends the parameters
 * unchanged through HttpClient.execute. get and post pass only code-0 replies to onSuccess;
 * postJson passes any reply that parses as JSON. A failed transport gives -3 and a reply that does
 * not parse gives -4, which is also reported to AccountTracker.
 */
package com.sf.sdk.network;

import android.text.TextUtils;

import com.sf.sdk.http.HttpCallback;
import com.sf.sdk.http.HttpClient;
import com.sf.sdk.log.Logger;
import com.sf.sdk.tracking.AccountTracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SimpleRequest {

    private String url;
    private Map params;

    private SimpleRequest() {
    }

    public void get(final ApiCallback callback) {
        // Only get and postJson add the nonce.
        addRandomNonce();
        HttpClient.getInstance().get(url, params, new HttpCallback() {
            @Override
            public void onFailure() {
                if (callback != null) {
                    callback.onFailed(-3, null);
                }
            }

            @Override
            public void onResponse(String result, long ts) {
                if (callback != null) {
                    handleResponse(result, callback);
                } else {
                    if (Logger.debug) {
                        Logger.info("SFSDK", "The api request result. url:" + url + "; result:" + result);
                    }
                }
            }
        });
    }

    public void post(final ApiCallback callback) {
        // Goes through HttpClient.execute and adds no nonce.
        HttpClient.getInstance().execute(url, params, new HttpCallback() {
            @Override
            public void onFailure() {
                if (callback != null) {
                    callback.onFailed(-3, null);
                }
            }

            @Override
            public void onResponse(String result, long ts) {
                if (callback != null) {
                    handleResponse(result, callback);
                } else {
                    if (Logger.debug) {
                        Logger.info("SFSDK", "The api request result. url:" + url + "; result:" + result);
                    }
                }
            }
        });
    }

    public void postJson(final ApiCallback callback) {
        addRandomNonce();
        // Uses the JSON client of HttpClient; its reply handling differs from get and post.
        HttpClient.getInstance().getJsonClient().post(url, params, new HttpCallback() {
            @Override
            public void onFailure() {
                if (callback != null) {
                    callback.onFailed(-3, null);
                }
            }

            @Override
            public void onResponse(String result, long ts) {
                if (callback != null) {
                    try {
                        // Any reply that parses as a JSON object goes to onSuccess, even with a
                        // non-zero code.
                        JSONObject json = new JSONObject(result);
                        callback.onSuccess(json);
                    } catch (Exception e) {
                        Logger.exception("SFSDK", "The api request failed", e);
                        callback.onFailed(-4, e.getMessage());
                        AccountTracker.getInstance().reportParseError(url, result, e.getMessage());
                    }
                } else {
                    if (Logger.debug) {
                        Logger.info("SFSDK", "The api request result. url:" + url + "; result:" + result);
                    }
                }
            }
        });
    }

    /**
     * Math.random gives a value such as "0.5123", which changes each time; it is added only if
     * "rn" is absent, so sending the same request a second time reuses the first value.
     */
    private void addRandomNonce() {
        if (params == null) {
            params = new HashMap();
        }
        if (!params.containsKey("rn")) {
            params.put("rn", String.valueOf(Math.random()));
        }
    }

    private void handleResponse(String result, ApiCallback callback) {
        try {
            JSONObject json = new JSONObject(result);
            // A reply without "code" defaults to 1 and is passed to onFailed.
            int code = json.optInt("code", 1);
            String msg = json.optString("msg", "");
            if (code == 0) {
                callback.onSuccess(json);
            } else {
                callback.onFailed(code, msg);
            }
        } catch (Exception e) {
            Logger.error("SFSDK", "The response parse failed. The url is " + url + ", content is " + result + "\n" + e);
            callback.onFailed(-4, e.getMessage());
            AccountTracker.getInstance().reportParseError(url, result, e.getMessage());
        }
    }

    public static class Builder {
        private final String url;
        private final Map params;

        public Builder(String url) {
            this.url = url;
            this.params = new HashMap();
        }

        public Builder addParam(String key, String value) {
            // A null or empty key or value is dropped silently.
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                params.put(key, value);
            }
            return this;
        }

        public SimpleRequest build() {
            SimpleRequest request = new SimpleRequest();
            request.url = url;
            // The request keeps the builder's own map, not a copy of it.
            request.params = params;
            return request;
        }
    }
}
