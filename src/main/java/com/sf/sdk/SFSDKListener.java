/*
 * Each SDK operation reports through a success method and a matching failure method with a code
 * and message; logout has only its one callback.
 */
package com.sf.sdk;

import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFUser;

/**
 * Receives the SDK's results: init, login, logout, link and pay.
 */
public interface SFSDKListener {

    void onInitSuccess();

    void onInitFailed(int code, String msg);

    void onLoginSuccess(SFUser user);

    void onLoginFailed(int code, String msg);

    void onLogout();

    void onLinkSuccess(SFUser user);

    void onLinkFailed(int code, String msg);

    /**
     * The order carries its SFOrderResult.
     */
    void onPaySuccess(SFOrder order);

    void onPayFailed(int code, String msg);
}
