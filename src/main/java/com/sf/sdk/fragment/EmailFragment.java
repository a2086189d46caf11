/*
 * Shows the e-mail form and, on first creation only, fills it from the stored account. Login
 * checks that both fields are non-empty, shows the activity's loading state and sends the request
 * with LoginFragment's shared callback, so the result is handled exactly as guest login's is. The
 * other buttons only forward to the listener.
 */
package com.sf.sdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.sf.sdk.api.AccountApi;
import com.sf.sdk.base.BaseActivity;
import com.sf.sdk.model.AccountInfo;
import com.sf.sdk.store.AccountStore;
import com.sf.sdk.util.ResourceUtil;

/**
 * E-mail and password login, with the saved account filled in, and the ways to register, reset
 * the password and link.
 */
public class EmailFragment extends Fragment implements View.OnClickListener {

    /**
     * Extending LoginFragment.Listener lets this same listener be passed to
     * LoginFragment.loginCallback, which calls its onLoginSuccess.
     */
    public interface Listener extends LoginFragment.Listener {
        void onRegisterClick();

        void onResetPasswordClick();

        void onLinkClick();

        void onBackClick();
    }

    private Listener listener;
    /**
     * Kept from onCreateView so onClick can read what was typed.
     */
    private EditText emailInput;
    private EditText passwordInput;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayout(inflater.getContext(), "R.layout.sf_fragment_email"), container, false);
        emailInput = (EditText) ResourceUtil.findView(view, "R.id.sf_email_input");
        passwordInput = (EditText) ResourceUtil.findView(view, "R.id.sf_password_input");
        AccountInfo saved = AccountStore.getAccount();
        // Only on a fresh creation, so a recreated page does not refill the fields from storage.
        if (saved != null && savedInstanceState == null) {
            emailInput.setText(saved.getEmail());
            passwordInput.setText(saved.getPassword());
        }
        ResourceUtil.setOnClick(view, this, "R.id.sf_email_login", "R.id.sf_email_register", "R.id.sf_email_reset",
                "R.id.sf_email_link", "R.id.sf_back", "R.id.sf_close");
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getResources().getResourceEntryName(v.getId())) {
            case "sf_email_login":
                // The e-mail is trimmed but the password is sent as typed, so leading or trailing
                // spaces in it are kept.
                String email = emailInput.getText().toString().trim();
                String password = passwordInput.getText().toString();
                if (checkFilled(getActivity(), email, password)) {
                    // The cast needs the host activity to be a BaseActivity; showLoading here is
                    // undone by hideLoading in loginCallback on both success and failure.
                    BaseActivity page = (BaseActivity) requireActivity();
                    page.showLoading();
                    AccountApi.login(email, password, LoginFragment.loginCallback(page, listener));
                }
                break;
            case "sf_email_register":
                listener.onRegisterClick();
                break;
            case "sf_email_reset":
                listener.onResetPasswordClick();
                break;
            case "sf_email_link":
                listener.onLinkClick();
                break;
            case "sf_back":
                listener.onBackClick();
                break;
            default:
                listener.close();
        }
    }

    /**
     * False, with a message, when any field is empty.
     */
    public static boolean checkFilled(Context context, String... values) {
        // Checks in argument order and stops at the first empty value, so at most one toast shows:
        // ("a", "") shows one toast and returns false. A null value counts as empty, and with no
        // values it returns true.
        for (String value : values) {
            if (TextUtils.isEmpty(value)) {
                ResourceUtil.showToast(context, "R.string.sf_error_empty");
                return false;
            }
        }
        return true;
    }
}
