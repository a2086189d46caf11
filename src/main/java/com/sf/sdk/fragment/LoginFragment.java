/*
 * Offers guest, Google and e-mail login. Guest login sends the device's Android id through
 * AccountApi with loginCallback, which this fragment and EmailFragment share. That callback clears
 * the loading state on the main thread; on success it tells SFPlatformHolder first and the page
 * listener after, and on failure it tells only the holder. Google sign-in is run by the holder's
 * handler registered under type 3, either from its button or at once when the page was started
 * with that type.
 */
package com.sf.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.sf.sdk.api.AccountApi;
import com.sf.sdk.base.BaseActivity;
import com.sf.sdk.core.MainThreadUtils;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.impl.SFPlatformHolder;
import com.sf.sdk.network.RequestCallback;
import com.sf.sdk.util.DeviceUtils;
import com.sf.sdk.util.ResourceUtil;

/**
 * Guest and Google login, and the way to the e-mail form.
 */
public class LoginFragment extends Fragment implements View.OnClickListener {

    public interface Listener {
        void onLoginSuccess(SFUser user);

        void onEmailLoginClick();

        void close();
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayout(inflater.getContext(), "R.layout.sf_fragment_login"), container, false);
        ResourceUtil.setOnClick(view, this, "R.id.sf_login_guest", "R.id.sf_login_google", "R.id.sf_login_email", "R.id.sf_close");
        // SFPlatform.switchAccount(activity, 3) opens this page to sign in with Google at once.
        if (savedInstanceState == null && requireActivity().getIntent().getIntExtra("sf.login.type", 0) == 3) {
            // The savedInstanceState check keeps a recreated page from starting the sign-in a
            // second time.
            SFPlatformHolder.getInstance().getLogin(3).login((BaseActivity) requireActivity());
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getResources().getResourceEntryName(v.getId())) {
            case "sf_login_guest":
                BaseActivity page = (BaseActivity) requireActivity();
                page.showLoading();
                // showLoading before the request pairs with the hideLoading in loginCallback,
                // which runs on either outcome.
                AccountApi.visitorLogin(DeviceUtils.getAndroidId(page), loginCallback(page, listener));
                break;
            case "sf_login_google":
                // getLogin(3) is filled in by SFPlatformHolder.init; before init has registered
                // it, the map lookup returns null.
                SFPlatformHolder.getInstance().getLogin(3).login((BaseActivity) requireActivity());
                break;
            case "sf_login_email":
                listener.onEmailLoginClick();
                break;
            default:
                listener.close();
        }
    }

    /**
     * A login request's answer: the holder logs the user in, then the page is told; a failure
     * goes to the holder and the form stays.
     */
    static RequestCallback loginCallback(final BaseActivity page, final Listener listener) {
        return new RequestCallback() {
            @Override
            public void onSuccess(final Object o) {
                // The request callback can arrive off the main thread, so hiding the loading state
                // and updating the session are posted to it.
                MainThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        page.hideLoading();
                        // The holder stores the user and session before the page listener reacts,
                        // so that listener can already read getCurrentUser.
                        SFPlatformHolder.getInstance().onLoginSuccess((SFUser) o);
                        listener.onLoginSuccess((SFUser) o);
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String message) {
                MainThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        page.hideLoading();
                        SFPlatformHolder.getInstance().onLoginFailed(code, message);
                    }
                });
            }
        };
    }
}
