/*
 * Wraps a ListView created in code and registers itself as the list's scroll listener, forwarding
 * scroll events to the listener given through setOnScrollListener. Drag steps from the base class
 * go to the OnHeaderScrollListener together with the refreshing flag. showLoading, showEmpty and
 * showError create the BaseEmptyView on first use, set its text and register it as the ListView's
 * empty view, so the ListView shows it only while it has no rows. setEmptyText, showEmptyView and
 * showDataView instead set visibility directly, and they need the empty view to exist already.
 */
package com.elvania.crm.widget.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elvania.crm.widget.empty.BaseEmptyView;
import com.isales.saas.crm.R;

/**
 * A pull-to-refresh ListView with an empty view that the list shows while it has no rows.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

    public interface OnHeaderScrollListener {
        /**
         * isTop says whether the first row was visible at that move. value is the pixel offset
         * from touch-down, positive when dragging down.
         */
        void onHeaderScroll(boolean isRefreshing, boolean isTop, int value);
    }

    private BaseEmptyView emptyView;
    private AbsListView.OnScrollListener onScrollListener;
    private OnHeaderScrollListener onHeaderScrollListener;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Callers give their own scroll listener through setOnScrollListener; setting one on the
        // ListView directly would replace this forwarder.
        refreshableView.setOnScrollListener(this);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        // At the top once position 0 is visible.
        return refreshableView.getFirstVisiblePosition() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return refreshableView.getLastVisiblePosition() >= refreshableView.getCount() - 1;
    }

    @Override
    protected void onPull(boolean atTop, int value) {
        if (onHeaderScrollListener != null) {
            onHeaderScrollListener.onHeaderScroll(isRefreshing(), atTop, value);
        }
    }

    /**
     * The empty view is added to this frame after the list, so it draws above it. It starts
     * hidden, and ListView.setEmptyView shows it while the adapter has no rows.
     */
    public void setDefaultEmptyView() {
        emptyView = new BaseEmptyView(getContext());
        emptyView.setVisibility(GONE);
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        refreshableView.setEmptyView(emptyView);
    }

    public BaseEmptyView getEmptyView() {
        return emptyView;
    }

    public void showEmptyView() {
        // Hides the list outright, whatever rows it holds.
        emptyView.setVisibility(VISIBLE);
        refreshableView.setVisibility(GONE);
    }

    public void showDataView() {
        emptyView.setVisibility(GONE);
        refreshableView.setVisibility(VISIBLE);
    }

    public void setEmptyText(String text) {
        setEmptyText(text, null);
    }

    /** The text with a retry prompt: a tap on the empty view then reaches its listener. */
    public void setEmptyText(String text, String action) {
        // Shows the text at once, even when the list has rows.
        emptyView.setText(text, action);
        showEmptyView();
    }

    /** The empty view says the rows are loading (text null: the default words). */
    public void showLoading(String text) {
        // With no action text the view is not in its error state, so taps on it do nothing.
        showState(text != null ? text : getContext().getString(R.string.loading), null);
    }

    /** The empty view says there are no rows; it shows only while the list has none. */
    public void showEmpty(String text) {
        showState(text != null ? text : getContext().getString(R.string.common_no_data_tips), null);
    }

    /** The empty view says the rows could not be had, with a retry prompt. */
    public void showError(String text) {
        // The retry action puts the view in its error state, so a tap reaches the listener set
        // through getEmptyView().setEmptyViewListener.
        showState(text != null ? text : getContext().getString(R.string.request_error), getContext().getString(R.string.list_retry));
    }

    private void showState(String text, String action) {
        // Created on first use; setEmptyText and showEmptyView have no such guard.
        if (emptyView == null) {
            setDefaultEmptyView();
        }
        emptyView.setText(text, action);
        // Registering the view again makes the ListView recheck its count, so the text shows only
        // while the list has no rows.
        refreshableView.setEmptyView(emptyView);
    }

    /** Ends the refresh; the flag (whether rows came) changes nothing here. */
    public void onRefreshComplete(boolean keepPosition) {
        // Only clears the base class's refreshing flag.
        onRefreshComplete();
    }

    public void setAdapter(ListAdapter adapter) {
        refreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        refreshableView.setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        // The listener is only stored; onScroll and onScrollStateChanged below pass events on to
        // it.
        onScrollListener = listener;
    }

    public void setOnHeaderScrollListener(OnHeaderScrollListener listener) {
        onHeaderScrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Passes the selected state to the inner ListView, so its drawable states follow the
        // wrapper's.
        refreshableView.setSelected(selected);
    }

}
