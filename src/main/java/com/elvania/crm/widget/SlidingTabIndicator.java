/*
 * Builds one title view per page of a ViewPager and keeps the shown page's title selected. The
 * indicator registers itself as the pager's page-change listener and forwards every event to the
 * single listener set on it. A host that wants page events therefore sets its listener here. A tap
 * on a title calls setCurrentItem, which raises onPageSelected and updates the selection the same
 * way a swipe does.
 */
package com.elvania.crm.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.isales.saas.crm.R;

/**
 * A row of the pager's page titles: a tap shows the page, and the shown page's title is selected.
 * Page changes are passed on to the listener set.
 */
public class SlidingTabIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;

    public SlidingTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * The pager must already have its adapter, because its page count and titles are read here.
     * Calling this again clears the old title views first.
     */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            TextView tab = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.main_tab_item, this, false);
            tab.setText(pager.getAdapter().getPageTitle(i));
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            addView(tab);
        }
        pager.addOnPageChangeListener(this);
        // The pager raises no page-selected event for the page it starts on, so the current page
        // is marked here.
        select(pager.getCurrentItem());
    }

    /**
     * Holds one listener: a second call replaces the first, and null stops the forwarding.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private void select(int position) {
        // Only the title at position ends up selected; a position past the last title clears them
        // all.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        select(position);
        if (listener != null) listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) listener.onPageScrollStateChanged(state);
    }
}
