package com.elvania.crm.activity.call;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.elvania.crm.activity.CommonNoTopBarActivity;
import com.elvania.crm.fragment.CompanyContactsFragment;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.listener.pagescroll.ScrollTabHolder;
import com.elvania.crm.widget.TabPager;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The call screen: tabs of call records, recent call contacts, the company address book and the
 * phone's contacts. Each tab gets this holder and its position before its view is made.
 */
public class CallHistoryMainActivity extends CommonNoTopBarActivity implements ScrollTabHolder {

    private final List<BaseCallFragment> tabs = new ArrayList<BaseCallFragment>();
    private ViewPager viewPager;
    private int searchIndex;

    @Override
    protected int getLayoutResID() {
        return R.layout.call_history_main;
    }

    @Override
    protected void findView() {
        viewPager = (ViewPager) findViewById(R.id.call_viewpager);
        tabs.add(new CallHistoryListFragment());
        tabs.add(new CallContactFragment());
        tabs.add(new CompanyContactsFragment());
        tabs.add(new PhoneContactsFragment());
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setScrollTabHolder(this);
            tabs.get(i).setFragmentPosition(i);
        }
        viewPager.setOffscreenPageLimit(tabs.size());
        TabPager.bind(this, viewPager, (LinearLayout) findViewById(R.id.call_tab_bar), tabs);
    }

    @Override
    protected void setListener() {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabs.get(position).adjustScroll(0);
            }
        });
        findViewById(R.id.call_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CallHistoryMainActivity.this, HbyCallSettingActivity.class));
            }
        });
    }

    /** The tab whose rows the search screen opened from it works on. */
    public void setSearchIndex(int searchIndex) {
        this.searchIndex = searchIndex;
    }

    /** The tab the search screen opened from it searches in. */
    public SearchDataSetAccessible<?> getSearchTab() {
        return (SearchDataSetAccessible<?>) tabs.get(searchIndex);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int page) {
    }

    @Override
    public void onHeaderScroll(boolean isRefreshing, int value, int page) {
    }

    /** The tab bar sits above the pager, so the lists need no spacer. */
    @Override
    public int getHeaderHeight() {
        return 0;
    }
}
