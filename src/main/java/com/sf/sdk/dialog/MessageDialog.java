/*
 * Builds its view only when showDialog is called, then shows a title and message with either or
 * both buttons. Both buttons just dismiss it and report nothing back.
 */
package com.sf.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sf.sdk.util.ResourceUtil;

/**
 * A title, a message and OK / cancel buttons; either button closes it.
 */
public class MessageDialog extends Dialog {

    private final CharSequence title;
    private final CharSequence content;

    public MessageDialog(Activity activity, String title, CharSequence content) {
        super(activity);
        this.title = title;
        this.content = content;
    }

    /**
     * Shows the dialog with the chosen buttons.
     */
    public void showDialog(boolean showCancel, boolean showConfirm) {
        // Window features must be requested before content is set, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayout(getContext(), "R.layout.sf_dialog_message"));
        ((TextView) findViewById(ResourceUtil.getId(getContext(), "R.id.sf_message_title"))).setText(title);
        ((TextView) findViewById(ResourceUtil.getId(getContext(), "R.id.sf_message_content"))).setText(content);
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        View cancel = findViewById(ResourceUtil.getId(getContext(), "R.id.sf_cancel"));
        View confirm = findViewById(ResourceUtil.getId(getContext(), "R.id.sf_confirm"));
        // Example: showDialog(false, true) hides cancel and leaves only confirm.
        cancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        confirm.setVisibility(showConfirm ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(close);
        confirm.setOnClickListener(close);
        // Nothing is shown until this point; the constructor only stores the texts.
        show();
    }
}
