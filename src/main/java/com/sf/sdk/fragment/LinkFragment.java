/*
 * Shows the link layout in one of two steps, switching the message and which button is visible.
 * setStep may be called before or after the view exists. The step is held in the fragment, so a
 * rebuilt view shows the same step. Taps go to the listener as link e-mail, switch account or
 * close.
 */
package com.sf.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sf.sdk.util.ResourceUtil;

/**
 * The link steps: 1 offers to link an e-mail, 2 tells the link is done and offers to switch
 * account.
 */
public class LinkFragment extends Fragment implements View.OnClickListener {

    public interface Listener {
        void onVisitorLinkClick();

        void onSwitchAccount();

        void close();
    }

    private Listener listener;
    /**
     * Starts at 1. Any value other than 1 shows the done message, but the switch button shows only
     * for exactly 2, so 3 shows the done text with neither button.
     */
    private int step = 1;
    /**
     * Non-null only between onCreateView and onDestroyView; setStep uses it to tell whether the
     * step can be drawn now or must wait.
     */
    private View view;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Shown at once when the view exists, else when it is made.
     */
    public void setStep(int step) {
        this.step = step;
        if (view != null) {
            showStep();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(ResourceUtil.getLayout(inflater.getContext(), "R.layout.sf_fragment_link"), container, false);
        ResourceUtil.setOnClick(view, this, "R.id.sf_link_email", "R.id.sf_link_switch", "R.id.sf_close");
        showStep();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference keeps setStep from drawing into a view that is no longer shown,
        // and lets the next onCreateView draw the stored step.
        view = null;
    }

    private void showStep() {
        ((TextView) ResourceUtil.findView(view, "R.id.sf_link_message")).setText(ResourceUtil.getString(view.getContext(), step == 1 ? "R.string.sf_link_message" : "R.string.sf_link_done"));
        ResourceUtil.findView(view, "R.id.sf_link_email").setVisibility(step == 1 ? View.VISIBLE : View.GONE);
        ResourceUtil.findView(view, "R.id.sf_link_switch").setVisibility(step == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getResources().getResourceEntryName(v.getId())) {
            case "sf_link_email":
                listener.onVisitorLinkClick();
                break;
            case "sf_link_switch":
                listener.onSwitchAccount();
                break;
            default:
                listener.close();
        }
    }
}
