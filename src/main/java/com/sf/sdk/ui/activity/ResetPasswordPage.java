/*
 * Resets a password with an AccountFragment in reset_password mode. The form's email, code and new
 * password are kept in fields and sent through AccountApi.resetPassword. Success shows a toast and
 * moves to the email login page with request code 8002. Failure shows the mapped error message and
 * leaves the form open for another try.
 */
package com.sf.sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sf.sdk.api.AccountApi;
import com.sf.sdk.base.BaseActivity;
import com.sf.sdk.core.MainThreadUtils;
import com.sf.sdk.fragment.AccountFragment;
import com.sf.sdk.helper.Navigator;
import com.sf.sdk.log.Logger;
import com.sf.sdk.network.RequestCallback;
import com.sf.sdk.util.ErrorUtils;
import com.sf.sdk.util.ResourceUtil;

/**
 * 重置密码页面 Page
 * 
 * <p>处理密码重置的 Activity。
 * 
 * <p>注意事项：
 * <ul>
 *   <li>重置成功后跳转到邮箱登录页面</li>
 * </ul>
 */
public class ResetPasswordPage extends BaseActivity implements AccountFragment.ResetListener {

    /**
     * Together with newPassword and verifyCode, this holds the latest submission; the request
     * reads these fields, not the callback arguments.
     */
    private String email;
    private String newPassword;
    private String verifyCode;

    @Override
    public void onResetSubmit(String email, String verifyCode, String newPassword) {
        this.email = email;
        this.verifyCode = verifyCode;
        this.newPassword = newPassword;
        submitReset();
    }

    @Override
    public void onRegisterClick() {
        Navigator.startForResult(this, new Intent(this, RegisterPage.class), 8003);
        finish();
    }

    @Override
    public void close() {
        finish();
    }

    private void submitReset() {
        showLoading();
        // Arguments go in the order email, code, new password, the same order as onResetSubmit.
        AccountApi.resetPassword(this.email, this.verifyCode, this.newPassword, new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                MainThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        ResourceUtil.showToast(ResetPasswordPage.this.activity, "R.string.sf_reset_password_success");
                        // The user stays on this page until the request succeeds; only then is
                        // login opened and this page closed.
                        returnToLogin();
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String message) {
                // Logged on the callback's thread before the toast is posted.
                Logger.error("SFSDK", "doReset failed. code:" + code + "; message:" + message);
                MainThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        String errorMessage = ErrorUtils.getErrorMessage(code, message);
                        ResourceUtil.showToast(ResetPasswordPage.this.activity, errorMessage);
                    }
                });
            }
        });
    }

    private void returnToLogin() {
        Intent loginIntent = new Intent(this, LoginPage.class);
        loginIntent.putExtra("sf.enter.email", true);
        // Code 8002 is the request for which UserCenterPage closes on RESULT_OK.
        Navigator.startForResult(this, loginIntent, 8002);
        finish();
    }

    @Override
    public void onAttachFragment(FragmentManager fragmentManager, Fragment fragment) {
        if (fragment instanceof AccountFragment) {
            ((AccountFragment) fragment).setListener(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as a local variable because nothing else in this page uses the fragment.
        AccountFragment accountFragment = (AccountFragment) findFragment(AccountFragment.class);
        accountFragment.setMode("reset_password");
        if (savedInstanceState == null) {
            showFragment(accountFragment);
        }
    }
}
