/*
 * Runs account deletion. An AccountFragment in delete mode raises the request, and a ConfirmDialog
 * collects the email and password, which go to AccountApi.cancelAccount together with the session
 * user. Callbacks are posted to the main thread before they touch the UI. Success shows a dialog
 * with the freeze window and reports to AccountTracker; failure shows a toast. Closing the result
 * dialog, or any exception while building it, finishes the page and clears the session.
 */
package com.sf.sdk.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sf.sdk.api.AccountApi;
import com.sf.sdk.base.BaseActivity;
import com.sf.sdk.core.MainThreadUtils;
import com.sf.sdk.impl.SFPlatformHolder;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.dialog.ConfirmDialog;
import com.sf.sdk.dialog.MessageDialog;
import com.sf.sdk.fragment.AccountFragment;
import com.sf.sdk.model.LoginResult;
import com.sf.sdk.network.RequestCallback;
import com.sf.sdk.tracking.AccountTracker;
import com.sf.sdk.util.DateUtils;
import com.sf.sdk.util.ErrorUtils;
import com.sf.sdk.util.ResourceUtil;

import java.util.TimeZone;

/**
 * 账号注销页面 Page
 * 
 * <p>独立的账号注销 Activity。
 * 
 * <p>注意事项：
 * <ul>
 *   <li>需要已登录账号</li>
 *   <li>注销成功后弹出结果对话框，关闭对话框时结束页面并清除会话</li>
 * </ul>
 */
public class CancellationPage extends BaseActivity implements AccountFragment.DeleteListener, ConfirmDialog.Listener {

    /**
     * Looked up in onCreate and switched to delete mode there on every create.
     */
    private AccountFragment accountFragment;
    /**
     * Built on the first request and kept, so its listener is set once and later requests reshow
     * the same dialog.
     */
    private ConfirmDialog confirmDialog;

    @Override
    public void onCancelRequested(boolean agreed) {
        // The agreed flag is not read here; every request shows the dialog.
        if (this.confirmDialog == null) {
            this.confirmDialog = new ConfirmDialog(this.activity);
            this.confirmDialog.setListener(this);
        }
        this.confirmDialog.show();
    }

    @Override
    public void onConfirm(String email, String code, String password) {
        // The user is read at confirm time. If the session ended meanwhile, a toast is shown and
        // no request is made. Only email and password are passed on.
        SFUser currentUser = SFPlatformHolder.getInstance().getCurrentUser();
        if (currentUser == null) {
            ResourceUtil.showToast(this, "R.string.sf_user_not_login");
            return;
        }
        showLoading();
        // The callback may run off the main thread, so each branch posts its UI work through
        // MainThreadUtils.
        AccountApi.cancelAccount(currentUser, email, password, new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                // The payload is cast to LoginResult. onResult is a plain helper of this anonymous
                // class, not an interface override.
                onResult((LoginResult) o);
            }

            public void onResult(final LoginResult data) {
                MainThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        showCancelSuccess(data);
                        // Tracking gets the same result after the dialog has been shown.
                        AccountTracker.getInstance().trackCancelAccount(data);
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String message) {
                MainThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // ErrorUtils turns the code and server message into the text that is
                        // shown.
                        String errorMessage = ErrorUtils.getErrorMessage(code, message);
                        ResourceUtil.showToast(CancellationPage.this.activity, errorMessage);
                    }
                });
            }
        });
    }

    /**
     * Both freeze times are formatted in the device's default time zone with the pattern
     * yyyy-MM-dd HH:mm. They fill the two placeholders of the content string, start first and then
     * end, and the result is parsed as HTML.
     */
    private void showCancelSuccess(LoginResult data) {
        try {
            int color = ResourceUtil.getColor(this.activity, "R.color.sf_primary_text");
            String freezeStart = DateUtils.format(TimeZone.getDefault(), "yyyy-MM-dd HH:mm", data.getFreezeStartTime());
            String freezeEnd = DateUtils.format(TimeZone.getDefault(), "yyyy-MM-dd HH:mm", data.getFreezeEndTime());
            String title = ResourceUtil.getString(this.activity, "R.string.sf_cancel_account_success_title");
            String content = String.format(ResourceUtil.getString(this.activity, "R.string.sf_cancel_account_success_content"), freezeStart, freezeEnd);
            // The spans below colour only the two formatted times, found in the rendered text.
            Spannable styledContent = new SpannableString(HtmlCompat.fromHtml(content, HtmlCompat.FROM_HTML_MODE_LEGACY));
            // A null or empty formatted time skips colouring, so no zero-length span is set.
            if (freezeStart != null && !freezeStart.isEmpty()) {
                // indexOf returns the first match. If start and end format to the same text, both
                // spans cover the same range.
                int startIndex = styledContent.toString().indexOf(freezeStart);
                // Inclusive-exclusive: text typed at the end of the span would not take the colour.
                styledContent.setSpan(new ForegroundColorSpan(color), startIndex, startIndex + freezeStart.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            if (freezeEnd != null && !freezeEnd.isEmpty()) {
                int endIndex = styledContent.toString().indexOf(freezeEnd);
                styledContent.setSpan(new ForegroundColorSpan(color), endIndex, endIndex + freezeEnd.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            // The dialog takes the styled CharSequence, so the HTML markup and the coloured spans
            // both show.
            MessageDialog dialog = new MessageDialog(this.activity, title, styledContent);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // This runs however the dialog is dismissed: the page finishes first and the
                    // session is cleared after.
                    CancellationPage.this.finish();
                    SFPlatformHolder.getInstance().clearSession();
                }
            });
            dialog.showDialog(false, true);
        } catch (Exception e) {
            // Any failure while building the dialog ends the same way as a dismissal, so a
            // successful deletion still closes the page and clears the session.
            finish();
            SFPlatformHolder.getInstance().clearSession();
            e.printStackTrace();
        }
    }

    /**
     * No work is needed when the agreement state changes on this page.
     */
    @Override
    public void onAgreeChanged(boolean agreed) {
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void onProtocolClick() {
        // A new dialog is built on each click, with the protocol title and content as plain
        // strings.
        new MessageDialog(this.activity, ResourceUtil.getString(this.activity, "R.string.sf_cancel_account_protocol_title"), ResourceUtil.getString(this.activity, "R.string.sf_cancel_account_protocol_content")).showDialog(false, true);
    }

    @Override
    public void onAttachFragment(FragmentManager fragmentManager, Fragment fragment) {
        // The FragmentManager calls this on each attach, including for fragments restored after
        // recreation, so the listener is always rewired.
        super.onAttachFragment(fragmentManager, fragment);
        if (fragment instanceof AccountFragment) {
            ((AccountFragment) fragment).setListener(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.accountFragment = (AccountFragment) findFragment(AccountFragment.class);
        this.accountFragment.setMode("delete_account");
        // After recreation the fragment manager restores what was shown, so the fragment is shown
        // only on a fresh start.
        if (savedInstanceState == null) {
            showFragment(this.accountFragment);
        }
    }
}
