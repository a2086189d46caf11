/*
 * Links the session user to an email account. With the extra "sf.enter.visitor" true, it starts on
 * an EntryFragment in visitor mode, which leads to either the LinkFragment form or the
 * AccountFragment in link_email mode; otherwise it opens LinkFragment directly. A submission
 * reaches onSubmit, which keeps the values in fields and calls submitLink. The outcome goes to
 * SFPlatformHolder, and on success the credentials are stored in AccountStore.
 */
package com.sf.sdk.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sf.sdk.api.AccountApi;
import com.sf.sdk.base.BaseActivity;
import com.sf.sdk.core.MainThreadUtils;
import com.sf.sdk.impl.SFPlatformHolder;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.fragment.AccountFragment;
import com.sf.sdk.fragment.EntryFragment;
import com.sf.sdk.fragment.LinkFragment;
import com.sf.sdk.log.Logger;
import com.sf.sdk.model.AccountInfo;
import com.sf.sdk.network.RequestCallback;
import com.sf.sdk.store.AccountStore;
import com.sf.sdk.tracking.AccountTracker;
import com.sf.sdk.util.ResourceUtil;

/**
 * 账号绑定页面 Page
 * 
 * <p>处理账号绑定的 Activity。
 * 
 * <p>注意事项：
 * <ul>
 *   <li>需要已登录账号</li>
 *   <li>以游客身份进入时先显示入口页，否则直接显示绑定页</li>
 *   <li>绑定成功后保存账号信息</li>
 * </ul>
 */
public class LinkPage extends BaseActivity implements EntryFragment.Listener, LinkFragment.Listener, AccountFragment.LinkListener {

    private AccountFragment accountFragment;
    /**
     * Together with password and verifyCode, this holds the latest submission so the async success
     * callback can save the same credentials. A second submit before the reply overwrites them.
     */
    private String email;
    private LinkFragment linkFragment;
    private String password;
    private String verifyCode;

    @Override
    public void onSubmit(String email, String password, String verifyCode) {
        this.email = email;
        this.password = password;
        this.verifyCode = verifyCode;
        submitLink();
    }

    @Override
    public void onSwitchAccount() {
        // Switching is handed to the platform, and this page closes straight away.
        SFPlatformHolder.getInstance().switchAccount(this);
        finish();
    }

    @Override
    public void close() {
        finish();
    }

    private void submitLink() {
        // A logged-in user is required; without one only a toast is shown and nothing is sent.
        SFUser visitor = SFPlatformHolder.getInstance().getCurrentUser();
        if (visitor == null) {
            ResourceUtil.showToast(this, "R.string.sf_user_not_login");
            return;
        }
        showLoading();
        // The attempt is tracked before the request, so it is recorded whatever the outcome.
        AccountTracker.getInstance().trackLink(2, visitor);
        AccountApi.linkAccount(visitor, this.email, this.password, this.verifyCode, new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                onResult((SFUser) o);
            }

            public void onResult(final SFUser data) {
                MainThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // This applies only when the link form is attached, for example not on the
                        // AccountFragment path. The top back-stack entry is popped and the form is
                        // moved to step 2.
                        if (LinkPage.this.linkFragment != null && LinkPage.this.linkFragment.isAdded()) {
                            LinkPage.this.fragmentManager.popBackStack();
                            LinkPage.this.linkFragment.setStep(2);
                        }
                        // Saves the email and password captured in onSubmit, not any values
                        // re-read from the form.
                        AccountStore.saveAccount(new AccountInfo(LinkPage.this.email, LinkPage.this.password));
                        SFPlatformHolder.getInstance().onLinkSuccess(data);
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String message) {
                // Logged on the callback's own thread, before the UI work is posted.
                Logger.error("SFSDK", "Link account failed. code:" + code + "; message:" + message);
                MainThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // The failure goes only to the platform; this page shows no toast for it.
                        SFPlatformHolder.getInstance().onLinkFailed(code, message);
                    }
                });
            }
        });
    }

    @Override
    public void onEmailLinkClick() {
        showFragment(this.linkFragment);
    }

    @Override
    public void onVisitorLinkClick() {
        showFragment(this.accountFragment);
    }

    @Override
    public void onAttachFragment(FragmentManager fragmentManager, Fragment fragment) {
        // Each fragment type is bound to the listener interface it expects.
        if (!(fragment instanceof EntryFragment)) {
            if (fragment instanceof LinkFragment) {
                ((LinkFragment) fragment).setListener(this);
            } else if (fragment instanceof AccountFragment) {
                ((AccountFragment) fragment).setListener(this);
            }
        } else {
            ((EntryFragment) fragment).setListener(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EntryFragment entryFragment = (EntryFragment) findFragment(EntryFragment.class);
        // Visitor mode is set on every create, so a restored entry fragment gets it as well.
        entryFragment.setVisitorMode(true);
        this.linkFragment = (LinkFragment) findFragment(LinkFragment.class);
        this.accountFragment = (AccountFragment) findFragment(AccountFragment.class);
        this.accountFragment.setMode("link_email");
        boolean isVisitor = getIntent().getBooleanExtra("sf.enter.visitor", false);
        // Only a fresh start picks the first fragment; after recreation the fragment manager
        // restores it.
        if (savedInstanceState == null) {
            if (isVisitor) {
                showFragment(entryFragment);
            } else {
                showFragment(this.linkFragment);
            }
        }
    }
}
