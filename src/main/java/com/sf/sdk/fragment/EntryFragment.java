/*
 * Offers the first step of either the login flow or the link flow from one layout. visitorMode
 * must be set before the view is made; it shows either the e-mail and password buttons or only the
 * link button. Each tap calls the matching listener method, and every method but close defaults to
 * doing nothing, so a listener implements only its own mode's buttons.
 */
package com.sf.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.sf.sdk.util.ResourceUtil;

/**
 * The first choice of the login page (e-mail or other login) or, in visitor mode, of the link
 * page (link an e-mail to the guest account).
 */
public class EntryFragment extends Fragment implements View.OnClickListener {

    /**
     * LoginPage and LinkPage both listen; each gets the buttons of its own mode.
     */
    public interface Listener {
        void close();

        default void onEmailLoginClick() {
        }

        default void onPasswordLoginClick() {
        }

        default void onEmailLinkClick() {
        }
    }

    private Listener listener;
    /**
     * Read only in onCreateView, so changing it after the view exists has no effect until the view
     * is made again.
     */
    private boolean visitorMode;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setVisitorMode(boolean visitorMode) {
        this.visitorMode = visitorMode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayout(inflater.getContext(), "R.layout.sf_fragment_entry"), container, false);
        // All four buttons get the click handler; the visibility lines below decide which of them
        // can actually be tapped.
        ResourceUtil.setOnClick(view, this, "R.id.sf_entry_email", "R.id.sf_entry_password", "R.id.sf_entry_link", "R.id.sf_close");
        ResourceUtil.findView(view, "R.id.sf_entry_email").setVisibility(visitorMode ? View.GONE : View.VISIBLE);
        ResourceUtil.findView(view, "R.id.sf_entry_password").setVisibility(visitorMode ? View.GONE : View.VISIBLE);
        ResourceUtil.findView(view, "R.id.sf_entry_link").setVisibility(visitorMode ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getResources().getResourceEntryName(v.getId())) {
            case "sf_entry_email":
                listener.onEmailLoginClick();
                break;
            case "sf_entry_password":
                listener.onPasswordLoginClick();
                break;
            case "sf_entry_link":
                listener.onEmailLinkClick();
                break;
            default:
                // sf_close is the only other wired id, so it lands here.
                listener.close();
        }
    }
}
