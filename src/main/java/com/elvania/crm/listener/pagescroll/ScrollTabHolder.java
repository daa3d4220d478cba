package com.elvania.crm.listener.pagescroll;

import android.widget.AbsListView;

/**
 * The host of IScrollList tabs: it hears their scrolling, page being the tab's position.
 */
public interface ScrollTabHolder {

    void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int page);

    void onHeaderScroll(boolean isRefreshing, int value, int page);

    int getHeaderHeight();
}
