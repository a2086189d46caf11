/*
 * Wraps each account endpoint. A call builds an ApiRequest with the endpoint path and form
 * parameters, posts it, and turns the JSON reply into a RequestCallback result through an adapter:
 * userCallback parses a user, emptyCallback drops the reply, and cancelAccount has its own. Calls
 * that act on an existing account start from userRequest, so the server gets that account's uid
 * and token along with the other parameters. Failures from the network layer reach the caller
 * unchanged.
 */
package com.sf.sdk.api;

import com.sf.sdk.data.SFUser;
import com.sf.sdk.model.LoginInfo;
import com.sf.sdk.model.LoginResult;
import com.sf.sdk.network.ApiCallback;
import com.sf.sdk.network.ApiRequest;
import com.sf.sdk.network.RequestCallback;

import org.json.JSONObject;

/**
 * The SF server's account calls. Logins answer an SFUser, cancelAccount a LoginResult with the
 * freeze window, the others null.
 */
public class AccountApi {

    /**
     * The device id is the only credential sent, and the reply is parsed into a user as for every
     * login.
     */
    public static void visitorLogin(String deviceId, RequestCallback callback) {
        new ApiRequest.Builder("account/visitor").addParam("deviceId", deviceId).build().post(userCallback(callback));
    }

    public static void login(String email, String password, RequestCallback callback) {
        new ApiRequest.Builder("account/login").addParam("email", email).addParam("password", password).build().post(userCallback(callback));
    }

    /**
     * Logs the saved session in again.
     */
    public static void sessionLogin(SFUser session, RequestCallback callback) {
        // Sends only the stored uid and token, so the session must hold both from an earlier
        // login.
        userRequest("account/token", session).build().post(userCallback(callback));
    }

    public static void thirdLogin(LoginInfo info, RequestCallback callback) {
        // The login type is sent as text through String.valueOf, and the other values are sent as
        // LoginInfo returns them.
        new ApiRequest.Builder("account/third").addParam("type", String.valueOf(info.getLoginType())).addParam("thirdId", info.getUserId())
                .addParam("token", info.getToken()).addParam("name", info.getDisplayName()).addParam("email", info.getEmail())
                .build().post(userCallback(callback));
    }

    /**
     * @param type register, reset or link
     */
    public static void sendCode(String email, String type, RequestCallback callback) {
        // Only success or failure matters here: the reply body is ignored and the caller gets
        // null.
        new ApiRequest.Builder("account/code").addParam("email", email).addParam("type", type).build().post(emptyCallback(callback));
    }

    public static void register(String email, String password, String verifyCode, RequestCallback callback) {
        new ApiRequest.Builder("account/register").addParam("email", email).addParam("password", password).addParam("code", verifyCode)
                .build().post(userCallback(callback));
    }

    public static void resetPassword(String email, String verifyCode, String newPassword, RequestCallback callback) {
        new ApiRequest.Builder("account/reset").addParam("email", email).addParam("code", verifyCode).addParam("password", newPassword)
                .build().post(emptyCallback(callback));
    }

    public static void linkAccount(SFUser visitor, String email, String password, String verifyCode, RequestCallback callback) {
        // The visitor's uid and token pick the account that is linked to the e-mail, and the reply
        // is parsed as the resulting user.
        userRequest("account/link", visitor).addParam("email", email).addParam("password", password).addParam("code", verifyCode)
                .build().post(userCallback(callback));
    }

    public static void cancelAccount(final SFUser user, String email, String password, final RequestCallback callback) {
        userRequest("account/cancel", user).addParam("email", email).addParam("password", password).build().post(new ApiCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // Both freeze times come from the reply's data object, and a missing time reads as
                // 0 through optLong.
                JSONObject data = json.optJSONObject("data");
                // The result wraps the same user that was passed in, not a user parsed from the
                // reply.
                LoginResult result = new LoginResult(user);
                result.setFreezeTime(data.optLong("freezeStartTime"), data.optLong("freezeEndTime"));
                callback.onSuccess(result);
            }

            @Override
            public void onFailed(int code, String msg) {
                callback.onFailed(code, msg);
            }
        });
    }

    /**
     * A request carrying the user's uid and token, which the server checks.
     */
    public static ApiRequest.Builder userRequest(String url, SFUser user) {
        // Returns the builder before build, so callers can add more parameters before they post.
        return new ApiRequest.Builder(url).addParam("uid", user.getUid()).addParam("token", user.getToken());
    }

    private static ApiCallback userCallback(final RequestCallback callback) {
        return new ApiCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // When the reply yields no user, the caller gets failure -4 instead of a null
                // success.
                SFUser user = ApiRequest.parseUser(json);
                if (user == null) {
                    callback.onFailed(-4, "The user data is missing.");
                    return;
                }
                // The account type is read from the reply's data object and is 0 when the key is
                // absent.
                user.setAccountType(json.optJSONObject("data").optInt("accountType"));
                callback.onSuccess(user);
            }

            @Override
            public void onFailed(int code, String msg) {
                callback.onFailed(code, msg);
            }
        };
    }

    private static ApiCallback emptyCallback(final RequestCallback callback) {
        return new ApiCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                callback.onSuccess(null);
            }

            @Override
            public void onFailed(int code, String msg) {
                callback.onFailed(code, msg);
            }
        };
    }
}
