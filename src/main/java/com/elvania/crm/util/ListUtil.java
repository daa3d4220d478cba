package com.elvania.crm.util;

import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

/**
 * Paged lists.
 */
public class ListUtil {

    /** A pull up loads more only while pages are left after the current one. */
    public static void setListCanLoadMore(PullToRefreshListView list, int totalPages, int currentPage) {
        list.setMode(currentPage < totalPages ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
    }
}
