/*
 * Hosts either the community view or the customer-service contact view. The boolean extra
 * "sf.enter.community" chooses between them and defaults to false, which gives contact. Both
 * fragments call back to open a URI through ContactHelper, and contact links first pass through
 * buildContactUrl with the session user.
 */
package com.sf.sdk.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sf.sdk.base.BaseActivity;
import com.sf.sdk.impl.SFPlatformHolder;
import com.sf.sdk.fragment.CommunityFragment;
import com.sf.sdk.fragment.ContactFragment;
import com.sf.sdk.helper.ContactHelper;

/**
 * 联系方式页面 Page
 * 
 * <p>显示联系客服和玩家社区的 Activity。
 * 
 * <p>注意事项：
 * <ul>
 *   <li>根据 Intent 参数决定显示社区还是联系客服</li>
 *   <li>联系客服时附带当前用户信息</li>
 * </ul>
 */
public class ContactPage extends BaseActivity implements ContactFragment.Listener, CommunityFragment.Listener {

    @Override
    public void onOpenUrl(String uri) {
        // The URI is opened as given, with the application context rather than the activity.
        ContactHelper.openContact(getApplication(), uri);
    }

    @Override
    public void onOpenContact(String uri) {
        // getCurrentUser can return null when no one is logged in, and it is passed to
        // buildContactUrl as is.
        String text = ContactHelper.buildContactUrl(uri, SFPlatformHolder.getInstance().getCurrentUser());
        ContactHelper.openContact(getApplication(), text);
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void onAttachFragment(FragmentManager fragmentManager, Fragment fragment) {
        // Runs for every attach, restored fragments included, so whichever fragment appears gets
        // this page as its listener.
        if (fragment instanceof ContactFragment) {
            ((ContactFragment) fragment).setListener(this);
        } else if (fragment instanceof CommunityFragment) {
            ((CommunityFragment) fragment).setListener(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isCommunity = getIntent().getBooleanExtra("sf.enter.community", false);
        // A fragment is chosen only on a fresh start; after recreation the restored one stays.
        if (savedInstanceState == null) {
            if (isCommunity) {
                showFragment(findFragment(CommunityFragment.class));
            } else {
                showFragment(findFragment(ContactFragment.class));
            }
        }
    }
}
