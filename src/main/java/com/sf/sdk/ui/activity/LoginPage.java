/*
 * Handles login with three forms: email, visitor entry and password. Register, reset-password and
 * link pages are opened for result with codes 8003, 8004 and 8001, and this page finishes when it
 * leaves for any of them. The email-entry flag, read once in onCreate, decides which form is the
 * root and so how switching between the email and password forms moves through the back stack.
 */
package com.sf.sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sf.sdk.base.BaseActivity;
import com.sf.sdk.core.SFSDKContext;
import com.sf.sdk.impl.SFPlatformHolder;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.fragment.EmailFragment;
import com.sf.sdk.fragment.EntryFragment;
import com.sf.sdk.fragment.LoginFragment;
import com.sf.sdk.helper.Navigator;

/**
 * 用户登录页面 Page
 * 
 * <p>处理用户登录的 Activity，支持密码登录和邮箱登录。
 * 
 * <p>注意事项：
 * <ul>
 *   <li>游客账号登录成功后跳转到账号绑定页面</li>
 *   <li>登录成功后延时关闭页面</li>
 * </ul>
 */
public class LoginPage extends BaseActivity implements EntryFragment.Listener, LoginFragment.Listener, EmailFragment.Listener {

    private EmailFragment emailFragment;
    /**
     * Taken from the extra "sf.enter.email". When true the email form is the root, so returning to
     * it pops the stack and going back pushes the password form; when false these two are
     * reversed.
     */
    private boolean fromEmail;
    private LoginFragment loginFragment;

    @Override
    public void onEmailLoginClick() {
        if (this.fromEmail) {
            this.fragmentManager.popBackStack();
        } else {
            showFragment(this.emailFragment);
        }
    }

    @Override
    public void onRegisterClick() {
        // Register is opened with request code 8003, and this page closes without setting a
        // result.
        Navigator.startForResult(this, new Intent(this, RegisterPage.class), 8003);
        finish();
    }

    @Override
    public void onPasswordLoginClick() {
        showFragment(this.loginFragment);
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void onBackClick() {
        if (this.fromEmail) {
            showFragment(this.loginFragment);
        } else {
            this.fragmentManager.popBackStack();
        }
    }

    /**
     * A type-1 account also opens the link page in visitor mode. The result is set to OK
     * either way.
     */
    @Override
    public void onLoginSuccess(SFUser user) {
        if (user.getAccountType() == 1) {
            Intent linkIntent = new Intent(this, LinkPage.class);
            linkIntent.putExtra("sf.enter.visitor", true);
            Navigator.startForResult(this, linkIntent, 8001);
        }
        // The result must be set before finish for the caller to receive RESULT_OK. Finishing is
        // posted 100 ms later on the decor view, after the optional link page has been started.
        setResult(RESULT_OK);
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                LoginPage.this.finish();
            }
        }, 100);
    }

    @Override
    public void onLinkClick() {
        Intent linkIntent = new Intent(this, LinkPage.class);
        // With false, LinkPage skips its entry page and opens the link form directly.
        linkIntent.putExtra("sf.enter.visitor", false);
        Navigator.startForResult(this, linkIntent, 8001);
        finish();
    }

    @Override
    public void onResetPasswordClick() {
        Navigator.startForResult(this, new Intent(this, ResetPasswordPage.class), 8004);
        finish();
    }

    @Override
    public void onAttachFragment(FragmentManager fragmentManager, Fragment fragment) {
        // Binds each attached form, restored ones included, to its listener.
        if (fragment instanceof EntryFragment) {
            ((EntryFragment) fragment).setListener(this);
        } else if (fragment instanceof LoginFragment) {
            ((LoginFragment) fragment).setListener(this);
        } else if (fragment instanceof EmailFragment) {
            ((EmailFragment) fragment).setListener(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EntryFragment entryFragment = (EntryFragment) findFragment(EntryFragment.class);
        // In this page the entry form always runs in non-visitor mode.
        entryFragment.setVisitorMode(false);
        this.loginFragment = (LoginFragment) findFragment(LoginFragment.class);
        this.emailFragment = (EmailFragment) findFragment(EmailFragment.class);
        // Read once here; later fragment switches rely on this value.
        this.fromEmail = getIntent().getBooleanExtra("sf.enter.email", false);
        if (savedInstanceState == null) {
            // The email form is shown either when entered from email or when the email-login flag
            // is on. The entry page is reserved for visitors.
            if (this.fromEmail || SFSDKContext.getInstance().isEmailLoginEnabled()) {
                showFragment(this.emailFragment);
            } else if (SFPlatformHolder.getInstance().isVisitor()) {
                showFragment(entryFragment);
            } else {
                showFragment(this.loginFragment);
            }
        }
    }
}
