/*
 * Implements Google Sign-In as a login type on top of BaseLogin. login builds a GoogleSignInClient
 * from the web client id in SFSDKContext, registers activityListener on the ActivityHost and
 * starts sign-in with request code 100001. The listener passes that result to handleSignInResult,
 * which reports through CallbackDispatcher. login, logout and initGoogle share signInClient and
 * the initialized flag, and initialized becomes true only once a client exists.
 */
package com.sf.sdk.google;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.sf.sdk.login.BaseLogin;
import com.sf.sdk.login.CallbackDispatcher;
import com.sf.sdk.core.SFSDKContext;
import com.sf.sdk.log.Logger;
import com.sf.sdk.util.ResourceUtil;
import com.sf.sdk.lifecycle.ActivityHost;
import com.sf.sdk.lifecycle.ActivityResultAdapter;
import com.sf.sdk.lifecycle.ActivityResultListener;
import com.sf.sdk.model.LoginInfo;
import com.sf.sdk.permission.PermissionUtil;

import java.util.HashMap;
import java.util.Locale;

/**
 * Google登录模块
 */
public class GoogleLogin extends BaseLogin {

    /**
     * Maps Google API status codes to English text for logs and failure messages. The int from
     * getStatusCode is boxed to Integer on lookup, and a code missing from the map, such as 12,
     * yields null.
     */
    private static final HashMap errorMessages = new HashMap() {
        {
            put(2, "The installed version of Google Play services is out of date.");
            put(3, "The installed version of Google Play services has been disabled on this device.");
            put(4, "The client attempted to connect to the service but the user is not signed in.");
            put(5, "The client attempted to connect to the service with an invalid account name specified.");
            put(6, "Completing the operation requires some form of resolution.");
            put(7, "A network error occurred.");
            put(8, "An internal error occurred.");
            put(10, "The application is misconfigured.");
            put(13, "The operation failed with no more detailed information.");
            put(14, "A blocking call was interrupted while waiting and did not run to completion.");
            put(15, "Timed out while awaiting the result.");
            put(16, "The result was canceled either due to client disconnect.");
            put(17, "The client attempted to call a method from an API that failed to connect.");
            put(19, "There was a non-DeadObjectException RemoteException while calling a connected service.");
            put(20, "The connection was suspended while the call was in-flight.");
            put(21, "The connection timed-out while waiting for Google Play services to update.");
            put(22, "The connection timed-out while attempting to re-connect.");
        }
    };
    private GoogleSignInClient signInClient;

    /**
     * login adds this listener to the host's listener manager, and unregisterListener removes it;
     * both sign-in success and host destruction call unregisterListener.
     */
    private final ActivityResultListener activityListener = new ActivityResultAdapter() {
        @Override
        public void onDestroy() {
            super.onDestroy();
            unregisterListener();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only the request code that login passes to startActivityForResult is handled;
            // results for other codes from the same host are ignored.
            if (requestCode == 100001) {
                handleSignInResult(data);
            }
        }
    };

    private String getErrorMessage(ApiException e) {
        return (String) errorMessages.get(e.getStatusCode());
    }

    private void handleSignInResult(Intent data) {
        // The activity is looked up first because the failure callbacks below are sent only when a
        // host and its activity are available; otherwise a failure is logged at most and no
        // callback is sent.
        ActivityHost host = activityHostRef.get();
        Activity activity = host == null ? null : host.getActivity();
        try {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // getResult throws ApiException for a failed sign-in, so status codes reach the catch
            // block below rather than arriving as a null account.
            GoogleSignInAccount account = task.getResult(ApiException.class);

            // An expired account is treated like a missing one and reported with error code 1006,
            // the code that every failure in this class uses.
            if (account != null && !account.isExpired()) {
                Logger.info("SFSDK", "Google login result. accountId: " + account.getId() + "; displayName" + account.getDisplayName());
                sendAccountInfo(account);
            } else {
                if (activity != null) {
                    CallbackDispatcher.getInstance().onLoginFailed(loginType, 1006, ResourceUtil.getString(activity, "R.string.sf_error_login_failed"));
                }
            }
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Logger.exception("SFSDK", "Google signInResult:failed code = " + e.getStatusCode() + ", message = " + getErrorMessage(e),e);
            if (activity != null) {
                // The message combines code and text; for example, status 7 gives "[7]A network
                // error occurred.".
                CallbackDispatcher.getInstance().onLoginFailed(loginType, 1006, String.format(Locale.getDefault(), "[%d]%s", e.getStatusCode(), getErrorMessage(e)));
            }
        }
    }

    private void sendAccountInfo(GoogleSignInAccount account) {
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setLoginType(loginType);
        loginInfo.setUserId(account.getId());
        loginInfo.setDisplayName(account.getDisplayName());
        loginInfo.setToken(account.getIdToken());
        loginInfo.setEmail(account.getEmail());
        Uri photoUri = account.getPhotoUrl();
        loginInfo.setAvatarUrl(photoUri == null ? null : photoUri.toString());

        // Success is dispatched before the listener is removed; after unregisterListener runs,
        // this instance holds no host until the next login.
        CallbackDispatcher.getInstance().onLoginSuccess(loginType, loginInfo);
        unregisterListener();
    }

    @Override
    public void login(ActivityHost host) {
        Activity activity = host.getActivity();

        try {

            // When the permission check fails, login returns without sending any callback.
            if (!PermissionUtil.checkPermission(activity)){
                return;
            }

            Logger.info("SFSDK", "Google login called.");
            // initGoogle is retried here so that a failed earlier attempt can still succeed; if it
            // fails again, the login is reported as failed with 1006.
            if (!initialized) {
                Logger.info("SFSDK", "Google not initialized, just call init to retry.");
                initGoogle();
            }
            if (!initialized) {
                Logger.error("SFSDK", "Google login init failed.");
                CallbackDispatcher.getInstance().onLoginFailed(loginType,
                        1006, ResourceUtil.getString(activity, "R.string.sf_error_login_failed"));
                return;
            }

            // The listener and host are registered before the sign-in activity starts so that its
            // result can reach handleSignInResult.
            host.getListenerManager().addListener(activityListener);
            setActivityHost(host);
            initClient();
            // Signing out first clears the previously chosen account, so the sign-in intent shows
            // the account picker again; the returned task is not awaited.
            signInClient.signOut();
            Intent signInIntent = signInClient.getSignInIntent();
            host.startActivityForResult(signInIntent, 100001);
        } catch (Exception e) {
            Logger.exception("SFSDK", "Google login failed with exception.",e);
            e.printStackTrace();
            CallbackDispatcher.getInstance().onLoginFailed(loginType, 1006, ResourceUtil.getString(activity, "R.string.sf_error_login_failed") + e.getMessage());
        }
    }

    public GoogleLogin() {
        // Login type 3 tags every callback and LoginInfo this class sends.
        loginType = 3;
    }

    private void initClient() {
        // The client is built once and reused. An empty web client id leaves signInClient null,
        // which initGoogle treats as a failed init.
        if (signInClient == null) {
            String webClientId = SFSDKContext.getInstance().getGoogleWebClientId();
            if (TextUtils.isEmpty(webClientId)) {
                Logger.error("SFSDK", "Google login init failed. Google web client id is not set in manager console.");
                return;
            }
            Logger.info("SFSDK", "The GoogleSignIn web client id:" + webClientId);

            // requestEmail and requestIdToken make the email and ID token available on the account
            // that sendAccountInfo reads.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(webClientId)
                    .build();
            signInClient = GoogleSignIn.getClient(this.context, gso);
        }
    }

    public void unregisterListener() {
        ActivityHost activityHost = activityHostRef.get();
        // The listener is removed only while the host is active, but the stored reference is
        // cleared in every case.
        if (activityHost != null && activityHost.isActive()) {
            activityHost.getListenerManager().removeListener(activityListener);
        }
        activityHostRef.clear();
    }

    @Override
    public boolean isSdkAvailable() {
        try {
            // Any Throwable, including a linkage error, counts as the Google sign-in library being
            // absent.
            Class.forName("com.google.android.gms.auth.api.signin.GoogleSignInClient");
        } catch (Throwable e) {
            return false;
        }
        return true;
    }

    @Override
    public void logout() {

        if (signInClient == null) {
            return;
        }
        try {
            // signOut runs asynchronously; its completion is only logged, and no callback is sent.
            signInClient.signOut().addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                    Logger.info("SFSDK", "Google logout complete.");
                }
            });
        } catch (Exception e) {
            Logger.exception("SFSDK", "Google logout failed with exception.",e);
            e.printStackTrace();
        }
    }

    public void initGoogle() {
        try {
            if (initialized) {
                Logger.warn("SFSDK", "GoogleLogin init already. just ignore.");
                return;
            }

            initClient();
            if (signInClient == null) return;

            Logger.info("SFSDK", "Google login initialized.");
            initialized = true;
        } catch (Exception e) {
            Logger.exception("SFSDK", "Google login init failed with exception.",e);
            // An exception always leaves initialized false, so the next login retries
            // initialization.
            initialized = false;
            e.printStackTrace();
        }
    }
}
