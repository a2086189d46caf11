/*
 * One form fragment serves four flows. The mode, set before the view is built, decides the title,
 * which fields show and what the switch link offers. The listener, set through the overload for
 * the flow, decides what submit and the links do. onClick reads the inputs, checks them through
 * EmailFragment.checkFilled and passes them on by listener type, while the verify code request
 * goes straight to AccountApi. Replies to that request are shown as toasts on the main thread.
 */
package com.sf.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sf.sdk.api.AccountApi;
import com.sf.sdk.core.MainThreadUtils;
import com.sf.sdk.network.RequestCallback;
import com.sf.sdk.util.ErrorUtils;
import com.sf.sdk.util.ResourceUtil;

/**
 * The account forms. The mode (register, reset_password, link_email, delete_account) picks the
 * fields and the listener type that the page sets.
 */
public class AccountFragment extends Fragment implements View.OnClickListener {

    /**
     * Shared by all four listener types; the close button and any other unmatched click end here.
     */
    public interface BaseListener {
        void close();
    }

    public interface RegisterListener extends BaseListener {
        void onRegisterSubmit(String email, String password, String verifyCode);

        void onLoginClick();
    }

    public interface ResetListener extends BaseListener {
        void onResetSubmit(String email, String verifyCode, String newPassword);

        void onRegisterClick();
    }

    public interface LinkListener extends BaseListener {
        void onSubmit(String email, String password, String verifyCode);
    }

    public interface DeleteListener extends BaseListener {
        void onCancelRequested(boolean agreed);

        void onAgreeChanged(boolean agreed);

        void onProtocolClick();
    }

    /**
     * Held as the base type, and onClick casts it by flow, so it must match the mode.
     */
    private BaseListener listener;
    /**
     * Must be set before onCreateView, which builds the title resource name from it.
     */
    private String mode;
    private EditText emailInput;
    private EditText passwordInput;
    private EditText codeInput;
    private CheckBox agreeBox;

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setListener(RegisterListener listener) {
        this.listener = listener;
    }

    public void setListener(ResetListener listener) {
        this.listener = listener;
    }

    public void setListener(LinkListener listener) {
        this.listener = listener;
    }

    public void setListener(DeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayout(inflater.getContext(), "R.layout.sf_fragment_account"), container, false);
        emailInput = (EditText) ResourceUtil.findView(view, "R.id.sf_email_input");
        passwordInput = (EditText) ResourceUtil.findView(view, "R.id.sf_password_input");
        codeInput = (EditText) ResourceUtil.findView(view, "R.id.sf_code_input");
        agreeBox = (CheckBox) ResourceUtil.findView(view, "R.id.sf_agree");
        ((TextView) ResourceUtil.findView(view, "R.id.sf_account_title")).setText(ResourceUtil.getString(inflater.getContext(), "R.string.sf_title_" + mode));
        // Delete mode hides the inputs and the code button and shows the agree box and protocol
        // link; the other modes do the reverse.
        boolean delete = "delete_account".equals(mode);
        for (String id : new String[]{"R.id.sf_email_input", "R.id.sf_password_input", "R.id.sf_code_input", "R.id.sf_send_code"}) {
            ResourceUtil.findView(view, id).setVisibility(delete ? View.GONE : View.VISIBLE);
        }
        agreeBox.setVisibility(delete ? View.VISIBLE : View.GONE);
        ResourceUtil.findView(view, "R.id.sf_protocol").setVisibility(delete ? View.VISIBLE : View.GONE);
        TextView switchView = (TextView) ResourceUtil.findView(view, "R.id.sf_account_switch");
        if ("register".equals(mode) || "reset_password".equals(mode)) {
            // Register offers the login page, and reset offers registration.
            switchView.setText(ResourceUtil.getString(inflater.getContext(), "register".equals(mode) ? "R.string.sf_login_title" : "R.string.sf_register"));
        } else {
            // The link and delete modes have no switch link.
            switchView.setVisibility(View.GONE);
        }
        agreeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ((DeleteListener) listener).onAgreeChanged(isChecked);
            }
        });
        // All five ids share this one handler, which tells them apart by resource entry name.
        ResourceUtil.setOnClick(view, this, "R.id.sf_send_code", "R.id.sf_account_submit", "R.id.sf_account_switch", "R.id.sf_protocol", "R.id.sf_close");
        return view;
    }

    @Override
    public void onClick(View v) {
        String email = emailInput.getText().toString().trim();
        // The password is kept as typed, while the e-mail and code are trimmed.
        String password = passwordInput.getText().toString();
        String code = codeInput.getText().toString().trim();
        // Entry names are the ids without their R.id prefix, for example sf_send_code.
        switch (v.getResources().getResourceEntryName(v.getId())) {
            case "sf_send_code":
                // Only the e-mail is checked here, because the code request needs nothing else.
                if (EmailFragment.checkFilled(getActivity(), email)) {
                    sendCode(email);
                }
                break;
            case "sf_account_submit":
                // Delete submits only the agree state, and no inputs are read or checked.
                if (listener instanceof DeleteListener) {
                    ((DeleteListener) listener).onCancelRequested(agreeBox.isChecked());
                } else if (EmailFragment.checkFilled(getActivity(), email, password, code)) {
                    // Argument order differs by listener: for reset, the password field holds the
                    // new password and is passed after the code.
                    if (listener instanceof RegisterListener) {
                        ((RegisterListener) listener).onRegisterSubmit(email, password, code);
                    } else if (listener instanceof ResetListener) {
                        ((ResetListener) listener).onResetSubmit(email, code, password);
                    } else {
                        ((LinkListener) listener).onSubmit(email, password, code);
                    }
                }
                break;
            case "sf_account_switch":
                // Register switches to login; any other flow that shows this link is reset, which
                // switches to register.
                if (listener instanceof RegisterListener) {
                    ((RegisterListener) listener).onLoginClick();
                } else {
                    ((ResetListener) listener).onRegisterClick();
                }
                break;
            case "sf_protocol":
                ((DeleteListener) listener).onProtocolClick();
                break;
            default:
                // Reached by sf_close, the only other id given this click handler.
                listener.close();
        }
    }

    /**
     * Asks the server to send a verify code for this form's purpose.
     */
    private void sendCode(String email) {
        // The application context is captured so the toast does not depend on this fragment.
        final android.content.Context context = requireContext().getApplicationContext();
        // Example: mode reset_password sends type reset, while link_email and delete_account both
        // send link.
        String type = "register".equals(mode) ? "register" : "reset_password".equals(mode) ? "reset" : "link";
        AccountApi.sendCode(email, type, new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                toast("R.string.sf_code_sent");
            }

            @Override
            public void onFailed(int code, String message) {
                // The failure text comes from ErrorUtils, using both the code and the message.
                toast(ErrorUtils.getErrorMessage(code, message));
            }

            private void toast(final String text) {
                // The callback may arrive off the main thread, so each toast is posted to the main
                // thread.
                MainThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ResourceUtil.showToast(context, text);
                    }
                });
            }
        });
    }
}
