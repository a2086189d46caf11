/*
 * Builds, signs and sends SDK API requests and turns replies into ApiCallback results. The Builder
 * gathers non-empty parameters and a domain type, and build gives each request its own map. get
 * and post first add the common parameters (appID, timestamp, platform parameters, then sign),
 * then resolve the URL against the domain chosen by domainType. handleResponse syncs server time,
 * sends code 0 to onSuccess and all other codes to onFailed, with extra handling for 1023 and a
 * sign mismatch. A failed transport gives -3 and an unparsable reply gives -4.
 */
package com.sf.sdk.network;

import android.text.TextUtils;
import android.util.Pair;

import com.sf.sdk.core.SFSDKContext;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.http.HttpCallback;
import com.sf.sdk.http.HttpClient;
import com.sf.sdk.impl.SFPlatformHolder;
import com.sf.sdk.log.Logger;
import com.sf.sdk.model.ServerConfig;
import com.sf.sdk.model.ServerTimeSync;
import com.sf.sdk.tracking.AccountTracker;
import com.sf.sdk.util.SignUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest {

    /**
     * May be empty, an absolute http(s) URL or a path relative to the base domain; buildUrl
     * handles all three.
     */
    private String url;
    private Map params;
    private int domainType;
    /**
     * Set by addCommonParams: first is the sign, second is the string it was computed from;
     * reportSignMismatch sends both.
     */
    private Pair signPair;

    private ApiRequest() {

    }

    public void get(final ApiCallback callback) {
        // Common parameters must be added before sending so that the sign covers appID and
        // timestamp; with a null callback the reply is only logged, and only in debug mode.
        addCommonParams();
        HttpClient.getInstance().get(buildUrl(url), params, new HttpCallback() {
            @Override
            public void onFailure() {
                if (callback != null) {
                    // -3 marks a transport failure, which comes with no message.
                    callback.onFailed(-3, null);
                }
            }

            @Override
            public void onResponse(String result, long ts) {
                if (callback != null) {
                    handleResponse(result, callback, ts);
                } else {
                    if (Logger.debug) {
                        Logger.info("SFSDK", "The api request result. url:" + url + "; result:" + result);
                    }
                }
            }
        });
    }

    public void post(final ApiCallback callback) {
        addCommonParams();
        HttpClient.getInstance().post(buildUrl(url), params, new HttpCallback() {
            @Override
            public void onFailure() {
                if (callback != null) {
                    callback.onFailed(-3, null);
                }
            }

            @Override
            public void onResponse(String result, long ts) {
                if (callback != null) {
                    handleResponse(result, callback, ts);
                } else {
                    if (Logger.debug) {
                        Logger.info("SFSDK", "The api request result. url:" + url + "; result:" + result);
                    }
                }
            }
        });
    }

    protected String buildUrl(String oriUrl) {
        String real = null;
        if (TextUtils.isEmpty(oriUrl)) {
            real = getBaseUrl();
        } else if (oriUrl.startsWith("http") || oriUrl.startsWith("https")) {
            real = oriUrl;
        } else {
            if (!oriUrl.startsWith("/")) {
                oriUrl = "/" + oriUrl;
            }
            real = getBaseUrl() + oriUrl;
        }
        return real;
    }

    private void handleResponse(String result, ApiCallback callback, long ts) {
        try {
            JSONObject json = new JSONObject(result);
            // A reply without "code" defaults to 1, so it counts as a failure.
            int code = json.optInt("code", 1);
            String msg = json.optString("msg", "");
            // A missing serverTime yields Long.MIN_VALUE, and any non-positive value skips the
            // sync; ts is the value the HTTP layer passed to onResponse.
            long serverTs = json.optLong("serverTime", Long.MIN_VALUE);
            if (serverTs > 0) {
                ServerTimeSync sts = SFSDKContext.getInstance().getServerTimeSync();
                sts.setServerTime(serverTs);
                sts.syncServerTime(serverTs, ts);
            }
            if (code == 0) {
                callback.onSuccess(json);
            } else {
                //特殊code对应的数据处理
                if (code == 1023) {
                    // Code 1023 replies carry user data: the parsed user, which may be null, goes
                    // to updateUser before the failure callback.
                    SFUser user = parseUser(json);
                    SFPlatformHolder.getInstance().updateUser(user);
                    callback.onFailed(code, msg);
                } else {
                    callback.onFailed(code, msg);
                    // Only codes other than 0 and 1023 are checked for a sign mismatch.
                    reportSignMismatch(code, msg);
                }
            }
        } catch (Exception e) {
            // Any exception, including a non-JSON body or one thrown from inside the callback,
            // ends here as -4 and is reported with the full URL.
            Logger.error("SFSDK", "The response parse failed. The url is " + url + ", content is " + result + "\n" + e);
            callback.onFailed(-4, e.getMessage());
            AccountTracker.getInstance().reportParseError(buildUrl(url), result, e.getMessage());
        }
    }

    private void addCommonParams() {
        if (params == null) {
            params = new HashMap();
        }
        // Caller-supplied values win, since each common key is added only if it is absent.
        if (!params.containsKey("appID")) {
            params.put("appID", SFSDKContext.getInstance().getAppId());
        }
        if (!params.containsKey("timestamp")) {
            // The timestamp is in seconds; for example, 1234567 ms becomes "1234".
            long ts = System.currentTimeMillis() / 1000;
            params.put("timestamp", String.valueOf(ts));
        }
        // Values from SFPlatform.setPlatform go with every request and are signed too; empty
        // ones are dropped, as addParam does.
        for (Map.Entry<String, String> e : SFSDKContext.getInstance().getPlatformParams().entrySet()) {
            if (!params.containsKey(e.getKey()) && !TextUtils.isEmpty(e.getValue())) {
                params.put(e.getKey(), e.getValue());
            }
        }
        // The sign is computed last, over every other parameter; a caller-supplied sign skips
        // signing and leaves signPair unset.
        if (!params.containsKey("sign")) {
            signPair = SignUtils.sign(params, SFSDKContext.getInstance().getAppKey());
            String sign = (String) signPair.first;
            params.put("sign", sign);
        }
    }

    private void reportSignMismatch(int code, String msg) {
        // Reports only code 1 whose message equals "sign not matched", ignoring case.
        if (code == 1 && "sign not matched".equalsIgnoreCase(msg)) {
            Map data = new HashMap();
            if (signPair != null) {
                data.put("sign", signPair.first);
                data.put("sign_string", signPair.second);
            }
            AccountTracker.getInstance().trackEvent("sign_not_matched", data, null);
        }
    }

    /**
     * domainType 3 selects the track domain, 2 the download domain, and anything else (including
     * the builder default 1) the api domain; a null config gives "", so buildUrl returns just the
     * path.
     */
    private String getBaseUrl() {
        ServerConfig cnf = SFSDKContext.getInstance().getServerConfig();
        if (cnf == null) {
            return "";
        } else {
            String rs;
            if (domainType == 3) {
                rs = cnf.getTrackDomain();
            } else if (domainType == 2) {
                rs = cnf.getDownloadDomain();
            } else {
                rs = cnf.getApiDomain();
            }
            while (!TextUtils.isEmpty(rs) && rs.endsWith("/")) {
                rs = rs.substring(0, rs.length() - 1);
            }
            return rs;
        }
    }

    /**
     * uid is required: getString throws when it is missing, and the method returns null. A null or
     * empty token falls back to the uid, and newAccount defaults to 0.
     */
    public static SFUser parseUser(JSONObject resp) {
        try {
            //处理user
            JSONObject data = resp.optJSONObject("data");
            if (data == null) {
                return null;
            }
            SFUser user = new SFUser();
            user.setUid(data.getString("uid"));
            user.setToken(data.optString("token"));
            user.setName(data.optString("name"));
            user.setLoginName(data.optString("loginName", ""));
            user.setNewAccount(data.optInt("newAccount", 0));
            if (TextUtils.isEmpty(user.getToken())) {
                user.setToken(user.getUid());
            }
            return user;
        } catch (JSONException e) {
            Logger.exception("SFSDK", "Login failed. response parse failed with exception.", e);
            return null;
        }
    }

    public static class Builder {
        private final String url;
        private final Map params;
        private final int domainType;

        /**
         * domainType picks the base domain in getBaseUrl; the one-argument constructor passes 1,
         * which resolves to the api domain.
         */
        public Builder(String url, int domainType) {
            this.url = url;
            this.domainType = domainType;
            this.params = new HashMap();
        }

        public Builder(String url) {
            this(url, 1);
        }

        public Builder addParam(String key, String value) {
            // A null or empty key or value is dropped, and this is logged only in debug mode.
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                params.put(key, value);
            } else {
                if (Logger.debug) {
                    Logger.info("SFSDK", "ApiRequest ignore a null param. key:" + key + "; value:" + value);
                }
            }
            return this;
        }

        public ApiRequest build() {
            ApiRequest request = new ApiRequest();
            request.url = url;
            request.domainType = domainType;
            // Each request gets its own copy of the builder's map, so the appID, timestamp and sign
            // added by one send are not reused by a later one.
            request.params = new HashMap(params);
            return request;
        }
    }
}
