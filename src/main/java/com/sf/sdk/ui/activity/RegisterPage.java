/*
 * Registers a new account with an AccountFragment in register mode. The form's submission is kept
 * in fields and sent through AccountApi.register with no session user needed. On success the page
 * closes, the email and password are saved to AccountStore and the platform is told. Failures are
 * logged and reported to the platform. Users who already have an account are sent to the email
 * login page.
 */
package com.sf.sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sf.sdk.api.AccountApi;
import com.sf.sdk.base.BaseActivity;
import com.sf.sdk.core.MainThreadUtils;
import com.sf.sdk.impl.SFPlatformHolder;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.fragment.AccountFragment;
import com.sf.sdk.helper.Navigator;
import com.sf.sdk.log.Logger;
import com.sf.sdk.model.AccountInfo;
import com.sf.sdk.network.RequestCallback;
import com.sf.sdk.store.AccountStore;

/**
 * 用户注册页面 Page
 * 
 * <p>处理用户注册的 Activity。
 * 
 * <p>注意事项：
 * <ul>
 *   <li>注册成功后保存账号信息并关闭页面</li>
 *   <li>支持已有账号的用户跳转到邮箱登录</li>
 * </ul>
 */
public class RegisterPage extends BaseActivity implements AccountFragment.RegisterListener {

    private AccountFragment accountFragment;
    /**
     * Together with password and verifyCode, this holds the last submission for the callback. Only
     * email and password are saved afterwards.
     */
    private String email;
    private String password;
    private String verifyCode;

    @Override
    public void onLoginClick() {
        Intent loginIntent = new Intent(this, LoginPage.class);
        loginIntent.putExtra("sf.enter.email", true);
        // Login opens in email mode with request code 8002, the code for which UserCenterPage
        // closes itself on RESULT_OK.
        Navigator.startForResult(this, loginIntent, 8002);
        finish();
    }

    @Override
    public void onRegisterSubmit(String email, String password, String verifyCode) {
        this.email = email;
        this.password = password;
        this.verifyCode = verifyCode;
        submitRegister();
    }

    private void submitRegister() {
        showLoading();
        // No session user is read, so registering works when logged out.
        AccountApi.register(this.email, this.password, this.verifyCode, new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                onResult((SFUser) o);
            }

            public void onResult(final SFUser data) {
                MainThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // The page finishes first, then the account is saved, then the platform
                        // hears of the new user.
                        RegisterPage.this.finish();
                        AccountStore.saveAccount(new AccountInfo(RegisterPage.this.email, RegisterPage.this.password));
                        SFPlatformHolder.getInstance().onRegisterSuccess(data);
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String message) {
                Logger.error("SFSDK", "Register failed. code:" + code + "; message:" + message);
                MainThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // The failure goes only to the platform; no toast is shown here.
                        SFPlatformHolder.getInstance().onRegisterFailed(code, message);
                    }
                });
            }
        });
    }

    @Override
    public void close() {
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
        this.accountFragment = (AccountFragment) findFragment(AccountFragment.class);
        // Register mode is set on every create, before the fresh-start check.
        this.accountFragment.setMode("register");
        if (savedInstanceState == null) {
            showFragment(this.accountFragment);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.accountFragment != null) {
            // The cast picks the setListener overload that takes a LinkListener, so the null
            // argument is not ambiguous.
            this.accountFragment.setListener((AccountFragment.LinkListener) null);
        }
    }
}
