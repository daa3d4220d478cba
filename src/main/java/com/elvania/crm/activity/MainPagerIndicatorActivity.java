package com.elvania.crm.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvania.crm.fragment.CommonFragment;
import com.elvania.crm.fragment.WorkFragment;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: a pager of the tab fragments with a tab bar built from each tab's title and
 * icon. Notification taps open it with the extras notifyType, task and module.
 */
public class MainPagerIndicatorActivity extends CommonNoTopBarActivity {

    private final List<CommonFragment> tabs = new ArrayList<CommonFragment>();
    ViewPager viewPager;
    private LinearLayout tabBar;

    @Override
    protected int getLayoutResID() {
        return R.layout.main_pager;
    }

    @Override
    protected void findView() {
        viewPager = (ViewPager) findViewById(R.id.main_viewpager);
        tabBar = (LinearLayout) findViewById(R.id.main_tab_bar);
        tabs.add(new WorkFragment());
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return tabs.get(position);
            }

            @Override
            public int getCount() {
                return tabs.size();
            }
        });
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < tabs.size(); i++) {
            TextView tab = (TextView) inflater.inflate(R.layout.main_tab_item, tabBar, false);
            tab.setText(tabs.get(i).getTitle());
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
        selectTab(0);
    }

    @Override
    protected void setListener() {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            tabBar.getChildAt(i).setSelected(i == position);
        }
    }
}
