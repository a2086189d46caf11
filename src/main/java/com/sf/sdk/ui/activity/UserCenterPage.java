/*
 * Builds a tabbed user center as inflated views in a ViewPager. Whether a user is logged in is
 * read once in onCreate and decides the tabs: contact plus account when logged in, otherwise a
 * single contact tab. Clickable items forward to SFPlatformHolder, which starts the matching flow
 * with this activity. An activity-result listener closes the page when a request with code 8002
 * returns OK.
 */
package com.sf.sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sf.sdk.lifecycle.ActivityResultAdapter;
import com.sf.sdk.base.BaseActivity;
import com.sf.sdk.core.SFSDKContext;
import com.sf.sdk.impl.SFPlatformHolder;
import com.sf.sdk.setting.ChannelInfo;
import com.sf.sdk.ui.widget.indicator.TabPageIndicator;
import com.sf.sdk.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户中心页面 Page
 * 
 * <p>显示联系方式和账号管理的页面。
 * 
 * <p>注意事项：
 * <ul>
 *   <li>未登录时只显示联系方式页</li>
 *   <li>登录后另显示账号管理页（绑定、切换、注销）</li>
 * </ul>
 */
public class UserCenterPage extends BaseActivity {
    /**
     * Set in onCreate before any page is built; both page builders use it.
     */
    private LayoutInflater inflater;
    /**
     * A snapshot taken in onCreate, so a login or logout while the page is open does not rebuild
     * the tabs.
     */
    private boolean loggedIn;

    private View createAccountPage(ViewPager viewPager) {
        // Inflated with the pager as parent for layout params but not attached; the adapter adds
        // it when the page is instantiated.
        View view = this.inflater.inflate(ResourceUtil.getLayout(this.activity, "R.layout.sf_layout_user_account"), viewPager, false);
        TextView linkAccountView = (TextView) ResourceUtil.findView(view, "R.id.sf_user_link_account");
        TextView switchAccountView = (TextView) ResourceUtil.findView(view, "R.id.sf_user_switch_account");
        TextView cancelAccountView = (TextView) ResourceUtil.findView(view, "R.id.sf_user_cancel_account");
        // When logged in, the link and cancel items get handlers and the switch item keeps the
        // switch-account label.
        if (this.loggedIn) {
            linkAccountView.setVisibility(View.VISIBLE);
            linkAccountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserCenterPage.this.openLinkAccount();
                }
            });
            switchAccountView.setText(ResourceUtil.getString(this.activity, "R.string.sf_user_switch_account"));
            cancelAccountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserCenterPage.this.openDeleteAccount();
                }
            });
        } else {
            // When logged out, the switch item is relabelled as login but still calls
            // openSwitchAccount.
            linkAccountView.setVisibility(View.GONE);
            cancelAccountView.setVisibility(View.GONE);
            switchAccountView.setText(ResourceUtil.getString(this.activity, "R.string.sf_login_title"));
        }
        // This handler is set in both states.
        switchAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserCenterPage.this.openSwitchAccount();
            }
        });
        return view;
    }

    private View createContactPage(ViewPager viewPager) {
        View view = this.inflater.inflate(ResourceUtil.getLayout(this.activity, "R.layout.sf_layout_user_contact"), viewPager, false);
        View loginView = ResourceUtil.findView(view, "R.id.sf_user_login");
        // The login item shows only when logged out and opens the same switch flow.
        if (this.loggedIn) {
            loginView.setVisibility(View.GONE);
        } else {
            loginView.setVisibility(View.VISIBLE);
            loginView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserCenterPage.this.openSwitchAccount();
                }
            });
        }
        View communityView = ResourceUtil.findView(view, "R.id.sf_user_gamer_community");
        ChannelInfo.Community community = SFSDKContext.getInstance().getChannelInfo();
        // The community item stays only if channel info exists and enables it; otherwise it is
        // hidden.
        if (community != null && community.isCommunityEnabled()) {
            communityView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserCenterPage.this.openCommunity();
                }
            });
        } else {
            communityView.setVisibility(View.GONE);
        }
        // The customer-service item is always wired, whatever the login state.
        ResourceUtil.findView(view, "R.id.sf_user_customer_service").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserCenterPage.this.openCustomerService();
            }
        });
        return view;
    }

    private void close() {
        finish();
    }

    private void openCustomerService() {
        // This helper and the four after it forward to the platform with this activity as context.
        SFPlatformHolder.getInstance().service(this);
    }

    private void openCommunity() {
        SFPlatformHolder.getInstance().community(this);
    }

    private void openDeleteAccount() {
        SFPlatformHolder.getInstance().deleteAccount(this);
    }

    private void openLinkAccount() {
        SFPlatformHolder.getInstance().linkAccount(this);
    }

    private void openSwitchAccount() {
        SFPlatformHolder.getInstance().switchAccount(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null user counts as logged out.
        this.loggedIn = SFPlatformHolder.getInstance().getCurrentUser() != null;
        this.inflater = LayoutInflater.from(this);
        // The user-center layout is inflated into the base rootContainer and attached.
        this.inflater.inflate(ResourceUtil.getLayout(this, "R.layout.sf_layout_user_center"), this.rootContainer, true);
        ResourceUtil.findView(this, "R.id.sf_user_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserCenterPage.this.close();
            }
        });
        ViewPager viewPager = (ViewPager) ResourceUtil.findView(this, "R.id.sf_user_view_pager");
        List<String> titles = new ArrayList<>();
        List<View> pages = new ArrayList<>();
        // Titles and pages must stay equal in length and order, because the adapter indexes both
        // by position.
        if (this.loggedIn) {
            titles.add(ResourceUtil.getString(this, "R.string.sf_user_contact"));
            titles.add(ResourceUtil.getString(this, "R.string.sf_user_account"));
            pages.add(createContactPage(viewPager));
            pages.add(createAccountPage(viewPager));
        } else {
            titles.add(ResourceUtil.getString(this, "R.string.sf_user_center"));
            pages.add(createContactPage(viewPager));
        }
        viewPager.setAdapter(new UserCenterPagerAdapter(titles, pages));
        ((TabPageIndicator) ResourceUtil.findView(this.activity, "R.id.sf_user_page_indicator")).setViewPager(viewPager);
        // Registered through the base listener manager, since this class does not override
        // onActivityResult.
        getListenerManager().addListener(new ActivityResultAdapter() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                // The page closes when a request with code 8002 comes back with RESULT_OK;
                // other results leave it open.
                if (resultCode == RESULT_OK && requestCode == 8002) {
                    UserCenterPage.this.finish();
                }
            }
        });
    }

    /**
     * Serves a fixed list of prebuilt views. Each view is also the key returned by
     * instantiateItem, so isViewFromObject compares identity.
     */
    private static class UserCenterPagerAdapter extends PagerAdapter {
        private final List<String> titles;
        private final List<View> views;

        public UserCenterPagerAdapter(List<String> titles, List<View> views) {
            this.titles = titles;
            this.views = views;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getCount() {
            // A null list counts as no pages.
            return this.views == null ? 0 : this.views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = this.views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The view is removed from the container but stays in the list, so the same instance
            // is added again if the page returns.
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A null title list gives a null title for every position.
            return this.titles == null ? null : this.titles.get(position);
        }
    }
}
