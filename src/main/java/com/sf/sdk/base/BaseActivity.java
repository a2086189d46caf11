/*
 * Hosts the SDK pages in one container and stacks fragments, so back navigation returns to the
 * earlier ones. It also shows a loading overlay on request. Results from started activities and
 * the destroy event go to a ListenerManager, which callers reach through the ActivityHost methods.
 * onCreate must finish before findFragment, showFragment or the loading methods run, because it
 * sets the manager and looks up the views they use.
 */
package com.sf.sdk.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;
import androidx.fragment.app.FragmentTransaction;

import com.sf.sdk.lifecycle.ActivityHost;
import com.sf.sdk.lifecycle.ListenerManager;
import com.sf.sdk.util.ResourceUtil;

/**
 * Base of the SDK pages: one fragment container, a loading view, and the ActivityHost results.
 */
public class BaseActivity extends FragmentActivity implements ActivityHost {

    protected Activity activity;
    protected FragmentManager fragmentManager;
    protected ViewGroup rootContainer;
    private final ListenerManager listenerManager = new ListenerManager();
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        fragmentManager = getSupportFragmentManager();
        // Registered before super.onCreate so that fragments restored there get their listener.
        fragmentManager.addFragmentOnAttachListener(new FragmentOnAttachListener() {
            @Override
            public void onAttachFragment(FragmentManager fm, Fragment fragment) {
                BaseActivity.this.onAttachFragment(fm, fragment);
            }
        });
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayout(this, "R.layout.sf_activity_base"));
        rootContainer = (ViewGroup) ResourceUtil.findView(this, "R.id.sf_root_container");
        loadingView = ResourceUtil.findView(this, "R.id.sf_loading");
    }

    /**
     * Called for each fragment attached to this page. Pages set their listeners here.
     */
    public void onAttachFragment(FragmentManager fragmentManager, Fragment fragment) {
    }

    /**
     * The fragment already added for the class, or a new one.
     */
    public Fragment findFragment(Class<? extends Fragment> cls) {
        // The tag is the class name, the same tag showFragment adds under, so a fragment already
        // added or restored is reused rather than duplicated.
        Fragment fragment = fragmentManager.findFragmentByTag(cls.getName());
        // A new fragment is built by the fragment factory from the class name; the default factory
        // needs a public no-argument constructor.
        return fragment != null ? fragment : fragmentManager.getFragmentFactory().instantiate(getClassLoader(), cls.getName());
    }

    /**
     * Shows the fragment over the one shown before, which stays added but hidden until the back
     * stack pops back to it.
     */
    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment current = fragmentManager.findFragmentById(rootContainer.getId());
        if (current != null) {
            // Only later pages get a back stack entry. Popping it removes the new page and shows
            // the hidden one again, while the first page has no entry to pop.
            transaction.hide(current).addToBackStack(null);
        }
        transaction.add(rootContainer.getId(), fragment, fragment.getClass().getName()).commit();
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public ListenerManager getListenerManager() {
        return listenerManager;
    }

    @Override
    public boolean isActive() {
        // False once finishing has begun, so callers can skip work on a page that is closing.
        return !isFinishing() && !isDestroyed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The listeners get the result only after the activity's own handling in super.
        listenerManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Listeners are told before the activity's own teardown runs.
        listenerManager.onDestroy();
        super.onDestroy();
    }
}
