/*
 * Builds a page from the shared contact layout, retitled for the community and with its service
 * button hidden. It then adds one button per link in the channel's community config. A tap hands
 * that link's value to the listener, and the close button asks the listener to close. setListener
 * must be called before any tap, since both click handlers call the listener directly.
 */
package com.sf.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sf.sdk.core.SFSDKContext;
import com.sf.sdk.setting.ChannelInfo;
import com.sf.sdk.util.ResourceUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * The gamer community: one button per configured platform link.
 */
public class CommunityFragment extends Fragment {

    /**
     * Set by whoever shows this fragment, which decides how a link url is opened and how the page
     * goes away.
     */
    public interface Listener {
        void onOpenUrl(String uri);

        void close();
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayout(inflater.getContext(), "R.layout.sf_fragment_contact"), container, false);
        ((TextView) ResourceUtil.findView(view, "R.id.sf_contact_title")).setText(ResourceUtil.getString(inflater.getContext(), "R.string.sf_community"));
        // The layout is shared with ContactFragment; hiding its service button leaves only the
        // link list and the close button.
        ResourceUtil.findView(view, "R.id.sf_contact_service").setVisibility(View.GONE);
        ViewGroup list = (ViewGroup) ResourceUtil.findView(view, "R.id.sf_contact_list");
        ChannelInfo.Community community = SFSDKContext.getInstance().getChannelInfo();
        if (community != null) {
            // Copying into a TreeMap orders the buttons by key text: keys "b" then "a" in the
            // config show as a, then b. With no community config the list stays empty.
            for (final Map.Entry<String, String> link : new TreeMap<>(community.getLinks()).entrySet()) {
                Button button = new Button(inflater.getContext());
                button.setText(link.getKey());
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // link is final, so each anonymous click listener keeps its own entry's
                        // url.
                        listener.onOpenUrl(link.getValue());
                    }
                });
                list.addView(button);
            }
        }
        ResourceUtil.findView(view, "R.id.sf_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.close();
            }
        });
        return view;
    }
}
