package com.elvania.crm.activity;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.elvania.crm.fragment.CommonFragment;
import com.elvania.crm.fragment.SalesFragment;
import com.elvania.crm.fragment.WorkFragment;
import com.elvania.crm.widget.TabPager;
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

    @Override
    protected int getLayoutResID() {
        return R.layout.main_pager;
    }

    @Override
    protected void findView() {
        viewPager = (ViewPager) findViewById(R.id.main_viewpager);
        tabs.add(new WorkFragment());
        tabs.add(new SalesFragment());
        TabPager.bind(this, viewPager, (LinearLayout) findViewById(R.id.main_tab_bar), tabs);
    }
}
