/*
 * Reads its three inputs. Once the e-mail and password pass EmailFragment.checkFilled, it closes
 * and hands all three to the listener; cancel only closes.
 */
package com.sf.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.sf.sdk.fragment.EmailFragment;
import com.sf.sdk.util.ResourceUtil;

/**
 * Asks for the account's e-mail, verify code and password before the account is cancelled.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    public interface Listener {
        void onConfirm(String email, String code, String password);
    }

    /**
     * Must be set before the confirm button is pressed.
     */
    private Listener listener;

    public ConfirmDialog(Activity activity) {
        super(activity);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayout(getContext(), "R.layout.sf_dialog_confirm"));
        findViewById(ResourceUtil.getId(getContext(), "R.id.sf_confirm")).setOnClickListener(this);
        findViewById(ResourceUtil.getId(getContext(), "R.id.sf_cancel")).setOnClickListener(this);
    }

    private String text(String id) {
        // Every value, the password included, has its surrounding spaces trimmed.
        return ((EditText) findViewById(ResourceUtil.getId(getContext(), id))).getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getId(getContext(), "R.id.sf_cancel")) {
            dismiss();
            return;
        }
        String email = text("R.id.sf_email_input");
        String password = text("R.id.sf_password_input");
        // The code is not passed to checkFilled, so an empty code still reaches the listener.
        if (EmailFragment.checkFilled(getContext(), email, password)) {
            // The dialog closes first, then the values are reported.
            dismiss();
            listener.onConfirm(email, text("R.id.sf_code_input"), password);
        }
    }
}
