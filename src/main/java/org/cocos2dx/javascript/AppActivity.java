/*
 * Entry activity of the game. onCreate starts Play Billing through GooglePayManager, then inits
 * the SF SDK with a listener that logs each result under the tag "AppActivity". Login is requested
 * only from onInitSuccess, so it never runs before the SDK is ready. The tests read these log
 * lines to follow the flow.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;
import android.util.Log;

import com.sf.sdk.SFPlatform;
import com.sf.sdk.SFSDKListener;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFUser;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: starts Play Billing and the SF SDK, then logs in once the SDK is ready.
 */
public class AppActivity extends Cocos2dxActivity {

    private static final String TAG = "AppActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GooglePayManager.getInstance().init(this);
        SFPlatform.getInstance().init(this, new SFSDKListener() {
            @Override
            public void onInitSuccess() {
                Log.i(TAG, "SF sdk init success.");
                // AppActivity.this is the activity, since this here would be the listener; the SDK
                // starts its own pages from it, such as the login page the tests expect.
                SFPlatform.getInstance().login(AppActivity.this);
            }

            @Override
            public void onInitFailed(int code, String msg) {
                // A failed init only logs, so no login is attempted.
                Log.e(TAG, "SF sdk init failed. code:" + code + "; msg:" + msg);
            }

            @Override
            public void onLoginSuccess(SFUser user) {
                // The tests wait for the words "Login success" in this line.
                Log.i(TAG, "Login success. uid:" + user.getUid());
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                Log.e(TAG, "Login failed. code:" + code + "; msg:" + msg);
            }

            @Override
            public void onLogout() {
                Log.i(TAG, "Logout.");
            }

            @Override
            public void onLinkSuccess(SFUser user) {
                Log.i(TAG, "Link success. uid:" + user.getUid());
            }

            @Override
            public void onLinkFailed(int code, String msg) {
                Log.e(TAG, "Link failed. code:" + code + "; msg:" + msg);
            }

            @Override
            public void onPaySuccess(SFOrder order) {
                // toJSONObject puts the whole order into the log line.
                Log.i(TAG, "Pay success. order:" + order.toJSONObject());
            }

            @Override
            public void onPayFailed(int code, String msg) {
                Log.e(TAG, "Pay failed. code:" + code + "; msg:" + msg);
            }
        });
    }
}
