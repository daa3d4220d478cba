/*
 * Wraps an ExpandableListView created in code (the attrs are not passed to it). Pull readiness is
 * judged from the list's visible positions.
 */
package com.elvania.crm.widget.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * A pull-to-refresh ExpandableListView.
 */
public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ExpandableListView(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        // Counts as at the top once the first row is visible, even if only partly.
        return refreshableView.getFirstVisiblePosition() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        // At the end when the last visible position reaches the last row: 20 rows need a last
        // visible position of 19.
        return refreshableView.getLastVisiblePosition() >= refreshableView.getCount() - 1;
    }
}
