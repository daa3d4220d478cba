package com.elvania.crm.retrofit.callback;

import android.widget.BaseAdapter;

import com.elvania.crm.data.model.PageList;
import com.elvania.crm.util.ListUtil;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import retrofit.RetrofitError;

/**
 * Fills a paged pull-to-refresh list from a PageList reply: a refresh replaces the rows, a later page
 * adds to them, a pull up stays on while pages are left, and a failure shows the list's error view.
 */
public abstract class PageCallback<T> implements SubRequestCallback<PageList<T>> {

    private final PullToRefreshListView listView;
    private final List<T> rows;
    private final BaseAdapter adapter;
    private final boolean refresh;

    protected PageCallback(PullToRefreshListView listView, List<T> rows, BaseAdapter adapter, boolean refresh) {
        this.listView = listView;
        this.rows = rows;
        this.adapter = adapter;
        this.refresh = refresh;
    }

    /** Runs before a refresh drops the old rows. */
    protected void onRefresh() {
    }

    /** The page that came, its rows already in the list. */
    protected abstract void onPage(PageList<T> page);

    @Override
    public void success(PageList<T> page) {
        listView.onRefreshComplete();
        if (refresh) {
            onRefresh();
            rows.clear();
        }
        rows.addAll(page.getItems());
        onPage(page);
        ListUtil.setListCanLoadMore(listView, page.getTotalPages(), page.getCurrentPage());
        listView.showEmpty(null);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void responseError(int code, String msg) {
        listView.onRefreshComplete();
        listView.showError(msg);
    }

    @Override
    public void serverFailure(RetrofitError error) {
        listView.onRefreshComplete();
        listView.showError(null);
    }
}
