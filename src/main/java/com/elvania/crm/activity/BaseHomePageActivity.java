/*
 * Base screen for a tabbed home page. Subclasses supply the header, tab indicator, pager,
 * fragments, titles, a right-hand drawer and its two menu lists, and this class wires them
 * together. findView must run before showContent, which builds the pager once and registers every
 * fragment as a scroll list keyed by page index. Scroll callbacks from the current page's list
 * move the shared header up with the list, and a page change puts the header back at the top.
 * Clicks in either drawer menu reach onMenuItemClick with the chosen item.
 */
package com.elvania.crm.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nineoldandroids.view.ViewHelper;
import com.elvania.crm.adapter.customer.RightMenuListAdapter;
import com.elvania.crm.adapter.customer.RightMenuListAdapter.RightMenuListItem;
import com.elvania.crm.adapter.task.MyFragmentPageAdapter;
import com.elvania.crm.listener.pagescroll.IScrollList;
import com.elvania.crm.listener.pagescroll.ScrollTabHolder;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.widget.NoScrollViewPager;
import com.elvania.crm.widget.SlidingTabIndicator;

import java.util.Arrays;
import java.util.List;

/**
 * 导航界面
 */
public abstract class BaseHomePageActivity extends CommonActivity implements ScrollTabHolder, ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener {

    /**
     * True below API level 11, where View translation properties are unavailable. On those
     * versions the header is moved by posting a fresh layout call instead of setting translationY.
     */
    public static final boolean NEED_RELAYOUT = Integer.valueOf(Build.VERSION.SDK).intValue() < 11;

    private SlidingTabIndicator mIndicator;
    private MyFragmentPageAdapter mAdapter;
    private ViewPager viewPager;
    private List<Fragment> fragments;

    /**
     * Both are set only by getHeaderHeight: the header height in pixels and the most negative
     * header offset allowed. Until getHeaderHeight has run, the clamp is 0, so onScroll cannot
     * move the header up at all.
     */
    private int headerHeight;
    private int headerTranslationDis;
    /**
     * Set on each page change so that the next onScroll from a list with no header pull offset is
     * skipped, which leaves the reset header position in place.
     */
    private boolean reLocation;

    private DrawerLayout drawerLayout;
    private View rightMenu;
    private ListView menuListTop;
    private RightMenuListAdapter menuAdapterTop;
    private List<RightMenuListItem> menuItemsTop;
    private ListView menuListBottom;
    private RightMenuListAdapter menuAdapterBottom;
    private List<RightMenuListItem> menuItemsBottom;

    /**
     * Maps each page index to the fragment at that index, cast to IScrollList in showContent.
     */
    private SparseArrayCompat<IScrollList> lists = new SparseArrayCompat<>();
    /**
     * Index of the previously selected page. onPageSelected reads it before replacing it, so at
     * that point it names the page being left.
     */
    private int currentItem = 0;
    /**
     * Last pull offset reported by onHeaderScroll for the current page; getScrollY adds it as
     * extra scroll when the first row is at the top.
     */
    private int headerScrollSize = 0;
    /**
     * Read by the posted layout runnables when they run, not when they are posted, so they always
     * apply the newest offset.
     */
    private int headerTop = 0;
    private View header;
    public String module;

    @Override
    protected void findView() {
        // Calls super first so the shared top bar views exist, then asks the subclass for each
        // part. A NoScrollViewPager is switched to no-scroll mode here.
        super.findView();
        header = findHeadView();
        mIndicator = findTabIndicator();
        viewPager = findViewPager();
        if (viewPager instanceof NoScrollViewPager) {
            ((NoScrollViewPager) viewPager).setNoScroll(true);
        }
        drawerLayout = findDrawerLayout();
        rightMenu = findRightMenu();
        menuListTop = findRightMenuListTop();
        menuListBottom = findRightMenuListBottom();
    }

    @Override
    protected void setListener() {
        super.setListener();
        // Both menus share this activity as their click listener, and onItemClick tells them apart
        // by list id.
        if (menuListTop != null) menuListTop.setOnItemClickListener(this);
        if (menuListBottom != null) menuListBottom.setOnItemClickListener(this);
    }

    protected abstract View findHeadView();

    protected abstract View findRightMenu();

    protected abstract ListView findRightMenuListTop();

    protected abstract ListView findRightMenuListBottom();

    protected abstract DrawerLayout findDrawerLayout();

    protected abstract SlidingTabIndicator findTabIndicator();

    protected abstract ViewPager findViewPager();

    protected void showContent() {
        // The pager, adapter and scroll-list map are built only on the first call; later calls
        // only rebuild the two drawer menus. Every fragment must implement IScrollList, or the
        // cast below throws ClassCastException.
        if (fragments == null) {
            fragments = getFragments();
            mAdapter = new MyFragmentPageAdapter(getSupportFragmentManager(), fragments, Arrays.asList(getTitles()));
            viewPager.setAdapter(mAdapter);
            mIndicator.setViewPager(viewPager);
            mIndicator.setOnPageChangeListener(this);
            if (fragments != null) {
                for (int i = 0; i < fragments.size(); i++) {
                    lists.put(i, (IScrollList) fragments.get(i));
                }
            }
        }
        menuItemsTop = getMenuItemsTop();
        menuAdapterTop = new RightMenuListAdapter(this, menuItemsTop);
        // Menu type 0 marks the top list and 1 the bottom list for the shared adapter class.
        menuAdapterTop.setMenuListType(0);
        if (menuListTop != null) menuListTop.setAdapter(menuAdapterTop);

        menuItemsBottom = getMenuItemsBottom();
        menuAdapterBottom = new RightMenuListAdapter(this, menuItemsBottom);
        menuAdapterBottom.setMenuListType(1);
        if (menuListBottom != null) menuListBottom.setAdapter(menuAdapterBottom);
    }

    protected abstract List<Fragment> getFragments();

    protected abstract String[] getTitles();

    protected abstract List<RightMenuListItem> getMenuItemsTop();

    protected abstract List<RightMenuListItem> getMenuItemsBottom();

    protected DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    protected void showDrawerLayout() {
        if (drawerLayout != null && rightMenu != null && !drawerLayout.isDrawerOpen(rightMenu)) {
            drawerLayout.openDrawer(rightMenu);
        }
    }

    /**
     * Returns true only when it actually closed an open drawer. onBackPressed therefore uses a
     * back press to close the menu and passes the press to the superclass only when the menu is
     * already closed.
     */
    protected boolean closeDrawerLayout() {
        boolean isOpen = false;
        if (drawerLayout != null && rightMenu != null && drawerLayout.isDrawerOpen(rightMenu)) {
            drawerLayout.closeDrawer(rightMenu);
            isOpen = true;
        }
        return isOpen;
    }

    public void onBackPressed() {
        try {
            if (!closeDrawerLayout()) {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetHeaderLocation() {
        // Puts the header back at offset 0. Before API 11 the layout call is posted to the
        // header's message queue and reads headerTop when it runs.
        headerTop = 0;
        if (NEED_RELAYOUT) {
            header.post(new Runnable() {
                @Override
                public void run() {
                    header.layout(0, headerTop, header.getWidth(), headerTop + header.getHeight());
                }
            });
        } else {
            if (header != null) ViewHelper.setTranslationY(header, headerTop);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
        // Every fragment reports its scrolling, so events from pages other than the one shown are
        // ignored.
        if (viewPager.getCurrentItem() == pagePosition) {

            if (headerScrollSize == 0 && reLocation) {
                // 重定位
                reLocation = false;
                return;
            }

            // The list's scroll distance becomes an upward header offset, clamped at
            // headerTranslationDis. Example with a clamp of -399: a scroll of 200 gives -200, and
            // a scroll of 1000 gives max(-1000, -399) = -399.
            int scrollY = Math.max(-getScrollY(view), headerTranslationDis);
            headerTop = scrollY;
            if (NEED_RELAYOUT) {
                header.post(new Runnable() {
                    @Override
                    public void run() {
                        header.layout(0, headerTop, header.getWidth(), headerTop + header.getHeight());

                    }
                });
            } else {
                ViewHelper.setTranslationY(header, scrollY);
            }
        }
    }

    /**
     * Estimates the list's vertical scroll from its first visible child and treats every row as
     * being as tall as that child. Row 0 adds the header pull offset, row 1 counts as zero rows,
     * and later rows add headerHeight and skip two rows. Example: position 4, top -30, child
     * height 100, headerHeight 549 gives 30 + 2*100 + 549 = 779. With no children the result is 0.
     */
    public int getScrollY(AbsListView view) {
        int scrollY = 0;
        View child = view.getChildAt(0);
        if (null != child) {
            int firstVisiblePosition = view.getFirstVisiblePosition();
            int top = child.getTop();
            int dis = 0;
            if (firstVisiblePosition == 0) {
                // 第一个
                dis = headerScrollSize;
            } else if (firstVisiblePosition == 1) {
                dis = 0;
                firstVisiblePosition = 0;
            } else {
                dis = headerHeight;
                firstVisiblePosition = firstVisiblePosition - 2;
            }
            scrollY = -top + firstVisiblePosition * child.getHeight() + dis;
        }
        return scrollY;
    }

    @Override
    public void onHeaderScroll(boolean isRefreshing, int value, int pagePosition) {
        // Only the current page's pull offset moves the header. The offset is stored for
        // getScrollY and applied as a translation of -value.
        if (viewPager.getCurrentItem() == pagePosition) {
            headerScrollSize = value;
            if (NEED_RELAYOUT) {
                header.post(new Runnable() {
                    @Override
                    public void run() {
                        header.layout(0, -headerScrollSize, header.getWidth(), -headerScrollSize + header.getHeight());
                    }
                });
            } else {
                ViewHelper.setTranslationY(header, -value);
            }
        }
    }

    @Override
    public int getHeaderHeight() {
        // Calling this also sets the upward clamp used by onScroll, and both values are recomputed
        // on every call.
        headerHeight = DisplayUtil.dip2px(183);
        headerTranslationDis = -DisplayUtil.dip2px(133);
        return headerHeight;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int currentItem) {
        NBSEventTraceEngine.onPageSelectedEnter(currentItem, this);
        // The keys run from 0 to n-1, so valueAt with the old currentItem gives the page being
        // left. That page's list is adjusted to 0 before the header is reset and the new index is
        // stored.
        IScrollList currentHolder = lists.valueAt(this.currentItem);
        if (currentHolder != null) currentHolder.adjustScroll(0);
        reLocation = true;
        this.currentItem = currentItem;
        resetHeaderLocation();

        countDetailAndDynamic(currentItem);
        changePage(currentItem);
        NBSEventTraceEngine.onPageSelectedExit();
    }

    private void countDetailAndDynamic(int currentItem) {
        if (StringUtils.hasLength(module)) {
            switch (module) {
                case "Customer":
                case "Customer_Highsea":
                case "Leads":
                case "Opportunity":
                    break;

            }
        }
    }

    protected abstract void changePage(int currentItem);

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public PendingIntent createPendingResult(int requestCode, Intent data, int flags) {
        return super.createPendingResult(requestCode, data, flags);
    }

    public RightMenuListAdapter getMenuAdapterTop() {
        return menuAdapterTop;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSEventTraceEngine.onItemClickEnter(view, position, this);
        RightMenuListItem item;
        // Any parent whose id differs from the top list's id is treated as the bottom list.
        if (parent.getId() == menuListTop.getId()) {
            item = menuAdapterTop.getItem(position);
        } else {
            item = menuAdapterBottom.getItem(position);
        }
        onMenuItemClick(item, parent, id);
        NBSEventTraceEngine.onItemClickExit();
    }

    protected abstract void onMenuItemClick(RightMenuListItem item, AdapterView<?> parent, long id);
}
