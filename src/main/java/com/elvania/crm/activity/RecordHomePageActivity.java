/*
 * Fills the shared home-page frame for one record. Each find hook hands this layout's views to
 * BaseHomePageActivity, and getFragments with getTitles gives the one related-info tab.
 * getFragments reads recordId, recordName and employeeId, so it gets nulls if it runs before
 * findView has set them. A subclass supplies only getModule, which names the module for the base
 * class and for the fragment.
 */
package com.elvania.crm.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvania.crm.data.constant.Common;
import com.elvania.crm.fragment.customer.RelatedInfoFragment;
import com.elvania.crm.widget.SlidingTabIndicator;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A record's home page (extras custId, custName): a header with the record's name and state, its
 * related-info tab, and a right-hand menu opened from the top bar.
 */
public abstract class RecordHomePageActivity extends BaseHomePageActivity {

    protected String recordId;
    protected String recordName;
    protected Long employeeId;
    protected TextView headerName;
    protected TextView headerState;
    protected RelatedInfoFragment relatedInfoFragment;

    protected abstract Common.Module getModule();

    @Override
    protected int getLayoutResID() {
        return R.layout.home_page;
    }

    @Override
    protected void findView() {
        super.findView();
        recordId = getIntent().getStringExtra("custId");
        recordName = getIntent().getStringExtra("custName");
        // The logged-in employee's id, passed to the related-info fragment.
        employeeId = preferces.getLogin().getEmployeeId();
        // The module name is stored in the base class's field from getModule.
        module = getModule().getName();
        headerName = (TextView) findViewById(R.id.home_name);
        headerState = (TextView) findViewById(R.id.home_state);
        headerName.setText(recordName);
        setTvLeft(R.string.back, 0);
        // The right button opens the drawer menu that findRightMenu and the two menu lists supply.
        setTvRightNextText(R.string.more);
        showContent();
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected void onTvRightNextClick() {
        showDrawerLayout();
    }

    @Override
    protected View findHeadView() {
        return findViewById(R.id.home_header);
    }

    @Override
    protected View findRightMenu() {
        return findViewById(R.id.home_right_menu);
    }

    @Override
    protected ListView findRightMenuListTop() {
        return (ListView) findViewById(R.id.home_menu_top);
    }

    @Override
    protected ListView findRightMenuListBottom() {
        return (ListView) findViewById(R.id.home_menu_bottom);
    }

    @Override
    protected DrawerLayout findDrawerLayout() {
        return (DrawerLayout) findViewById(R.id.home_drawer);
    }

    @Override
    protected SlidingTabIndicator findTabIndicator() {
        return (SlidingTabIndicator) findViewById(R.id.home_tabs);
    }

    @Override
    protected ViewPager findViewPager() {
        return (ViewPager) findViewById(R.id.home_pager);
    }

    @Override
    protected List<Fragment> getFragments() {
        // Built again on each call, with this screen as its scroll holder and position 0 to match
        // the single title in getTitles.
        relatedInfoFragment = RelatedInfoFragment.newInstance(employeeId, recordId, recordName, getModule());
        relatedInfoFragment.setScrollTabHolder(this);
        relatedInfoFragment.setFragmentPosition(0);
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(relatedInfoFragment);
        return fragments;
    }

    @Override
    protected String[] getTitles() {
        return new String[] {getString(R.string.related_info)};
    }

    /**
     * Left empty because there is only one page to switch to.
     */
    @Override
    protected void changePage(int currentItem) {
    }
}
