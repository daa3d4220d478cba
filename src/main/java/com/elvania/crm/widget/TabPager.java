/*
 * Wires a ViewPager to a caller's tab bar from one list of fragments. The list serves both as the
 * pager's pages and as the source of each tab's title and top icon, so tab i matches page i. Taps
 * on a tab and page changes both lead to select, which marks only the shown page's tab.
 */
package com.elvania.crm.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvania.crm.fragment.CommonFragment;
import com.isales.saas.crm.R;

import java.util.List;

/**
 * A pager of tab fragments with a bar of one tab view each (the fragment's title and icon); a tap
 * on a tab shows its page and the shown page's tab is the selected one.
 */
public class TabPager {

    public static void bind(FragmentActivity activity, final ViewPager viewPager, final LinearLayout tabBar,
                            final List<? extends CommonFragment> tabs) {
        // The adapter returns the list's own fragment instances, so the list must not change while
        // the pager uses it.
        viewPager.setAdapter(new FragmentPagerAdapter(activity.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return tabs.get(position);
            }

            @Override
            public int getCount() {
                return tabs.size();
            }
        });
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (int i = 0; i < tabs.size(); i++) {
            // Inflating against tabBar without attaching gives the tab the bar's layout params;
            // addView attaches it afterwards.
            TextView tab = (TextView) inflater.inflate(R.layout.main_tab_item, tabBar, false);
            tab.setText(tabs.get(i).getTitle());
            // Puts the icon above the text; an icon id of 0 leaves that side blank.
            tab.setCompoundDrawablesWithIntrinsicBounds(0, tabs.get(i).getIconId(), 0, 0);
            final int position = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabBar.addView(tab);
        }
        // Marks the first tab, because a newly set adapter starts at page 0 and raises no
        // page-selected event for it.
        select(tabBar, 0);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(tabBar, position);
            }
        });
    }

    private static void select(LinearLayout tabBar, int position) {
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            tabBar.getChildAt(i).setSelected(i == position);
        }
    }
}
