/*
 * Shows the contact layout with its service and close buttons wired to this fragment. A tap on
 * service hands the SDK's contact url to the listener; any other wired button closes.
 */
package com.sf.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.sf.sdk.core.SFSDKContext;
import com.sf.sdk.util.ResourceUtil;

/**
 * Customer service: opens the configured contact address.
 */
public class ContactFragment extends Fragment implements View.OnClickListener {

    public interface Listener {
        void onOpenContact(String uri);

        void close();
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayout(inflater.getContext(), "R.layout.sf_fragment_contact"), container, false);
        ResourceUtil.setOnClick(view, this, "R.id.sf_contact_service", "R.id.sf_close");
        return view;
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by resource entry name, matching the names passed to setOnClick;
        // sf_close is the only other one wired, so it lands in the else branch.
        if ("sf_contact_service".equals(v.getResources().getResourceEntryName(v.getId()))) {
            listener.onOpenContact(SFSDKContext.getInstance().getContactUrl());
        } else {
            listener.close();
        }
    }
}
