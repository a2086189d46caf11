/*
 * Turns a sign-in module's outcome into the SDK's login state. onLoginSuccess takes the module's
 * page, sends the third-party credentials through AccountApi.thirdLogin, then by way of
 * MainThreadUtils.runOnMainThread either records the returned user with SFPlatformHolder and tells
 * the page, or routes the server failure to onLoginFailed. onLoginFailed logs the code and message
 * and reports them to SFPlatformHolder.
 */
package com.sf.sdk.login;

import com.sf.sdk.api.AccountApi;
import com.sf.sdk.core.MainThreadUtils;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.fragment.LoginFragment;
import com.sf.sdk.impl.SFPlatformHolder;
import com.sf.sdk.lifecycle.ActivityHost;
import com.sf.sdk.log.Logger;
import com.sf.sdk.model.LoginInfo;
import com.sf.sdk.network.RequestCallback;

/**
 * Hands a sign-in module's result on: a success goes to the SF server's third-party login, whose
 * user is logged in and told to the page that started the sign-in.
 */
public class CallbackDispatcher {

    private static final CallbackDispatcher INSTANCE = new CallbackDispatcher();

    public static CallbackDispatcher getInstance() {
        return INSTANCE;
    }

    public void onLoginSuccess(final int loginType, LoginInfo info) {
        // Taken now: the module lets go of its page once this returns.
        BaseLogin login = SFPlatformHolder.getInstance().getLogin(loginType);
        // An unknown login type or a page already collected leaves host null; the user is then
        // still recorded, but no page is told.
        final ActivityHost host = login == null ? null : login.activityHostRef.get();
        AccountApi.thirdLogin(info, new RequestCallback() {
            @Override
            public void onSuccess(final Object o) {
                MainThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        SFPlatformHolder.getInstance().onLoginSuccess((SFUser) o);
                        // Only a page whose activity implements LoginFragment.Listener hears of
                        // the user; other pages see only the SFPlatformHolder update.
                        if (host != null && host.getActivity() instanceof LoginFragment.Listener) {
                            ((LoginFragment.Listener) host.getActivity()).onLoginSuccess((SFUser) o);
                        }
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String message) {
                MainThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // A server rejection takes the same path as a module's own failure,
                        // keeping the original login type in the log.
                        onLoginFailed(loginType, code, message);
                    }
                });
            }
        });
    }

    public void onLoginFailed(int loginType, int code, String message) {
        Logger.error("SFSDK", "Login type " + loginType + " failed. code:" + code + "; message:" + message);
        SFPlatformHolder.getInstance().onLoginFailed(code, message);
    }
}
