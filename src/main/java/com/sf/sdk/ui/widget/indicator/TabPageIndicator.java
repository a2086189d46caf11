/*
 * Horizontal row of equal-width text tabs built from a ViewPager's adapter. setViewPager creates
 * one tab per page, wires each tab's click to setCurrentItem and registers a page-change listener,
 * so both a tap and a swipe end in select, which recolors every tab. The pager must already have
 * its adapter, and later adapter changes show only after setViewPager runs again.
 */
package com.sf.sdk.ui.widget.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sf.sdk.util.ResourceUtil;

/**
 * One tab per page title of a ViewPager. Tapping a tab shows its page; the current tab is marked.
 */
public class TabPageIndicator extends LinearLayout {

    private ViewPager viewPager;

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Tabs from an earlier pager are removed first, so the child index always equals the page
        // position that select compares against.
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied into a final local so each click listener keeps its own page; a lambda or
            // inner class cannot capture the changing loop variable.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 24, 0, 24);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives each tab an equal share of the row; for example, three
            // pages give thirds.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Marks the starting page, since no page-change event fires for it.
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            // A position with no tab, such as -1, leaves every tab unselected.
            boolean selected = i == position;
            tab.setSelected(selected);
            // Colors are looked up by name on every change, from the selected or the normal
            // resources.
            tab.setTextColor(ResourceUtil.getColor(getContext(), selected ? "R.color.sf_tab_selected_text" : "R.color.sf_primary_text"));
            tab.setBackgroundColor(ResourceUtil.getColor(getContext(), selected ? "R.color.sf_tab_selected" : "R.color.sf_tab_normal"));
        }
    }
}
