/*
 * Adds a pinned section label and empty-view text helpers to the pull-to-refresh list. On each
 * scroll it looks past any header wrapper to the inner adapter and converts the first visible
 * position to a data position. It then asks a PinnedHeaderAdapter for that row's text, and hides
 * the label when there is none. The label shows only after setSuspendingView has supplied it, and
 * it starts hidden.
 */
package com.elvania.crm.widget.sortlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.isales.saas.crm.R;

/**
 * A list whose letter header stays pinned above it, showing the section of the first row in view.
 */
public class SuspendingHeaderListView extends PullToRefreshListView {

    /** The adapter gives the header text of each of its rows. */
    public interface PinnedHeaderAdapter {
        String getSuspendingText(int position);
    }

    private View suspendingView;
    private TextView suspendingTextView;

    public SuspendingHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSuspendingView(View view, TextView textView) {
        suspendingView = view;
        suspendingTextView = textView;
        suspendingView.setVisibility(GONE);
    }

    public void showLoading(String text) {
        // A null text falls back to the loading string, which onLoadingComplete later compares
        // against.
        getEmptyView().setText(text == null ? getContext().getString(R.string.loading) : text, null);
    }

    public void hidLoading(String text) {
        getEmptyView().setText(text, null);
    }

    public void showEmpty(String text) {
        setEmptyText(text);
    }

    public void onLoadingComplete() {
        // Clears the empty view only while it still shows the loading string, so a different
        // message set through hidLoading is kept.
        if (getEmptyView().getText().toString().equals(getContext().getString(R.string.loading))) {
            getEmptyView().setText(null, null);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // Without a label set there is nothing to update, but the superclass call above still ran.
        if (suspendingView == null) {
            return;
        }
        ListAdapter adapter = getRefreshableView().getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            // ListView wraps its adapter when it has header or footer views. Only the inner
            // adapter can implement PinnedHeaderAdapter.
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        // firstVisibleItem counts header rows. With one header and firstVisibleItem 4, the data
        // row is 3; while the header itself is at the top, the position is -1.
        int position = firstVisibleItem - getRefreshableView().getHeaderViewsCount();
        String text = null;
        if (adapter instanceof PinnedHeaderAdapter && position >= 0 && position < adapter.getCount()) {
            text = ((PinnedHeaderAdapter) adapter).getSuspendingText(position);
        }
        suspendingTextView.setText(text);
        // Null text hides the label instead of showing it empty. Null comes from a missing
        // interface, an out-of-range position or the adapter itself.
        suspendingView.setVisibility(text == null ? GONE : VISIBLE);
    }
}
