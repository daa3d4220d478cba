package com.elvania.crm;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.isales.saas.crm.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * Reading and tapping the rows of the app's lists, swipe rows included.
 */
public final class ListRows {

    private ListRows() {
    }

    public static void waitRows(final ListView list, final int rows) throws Exception {
        AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
    }

    /** The row as the list draws it. */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** A swipe row's content view, whose tap opens the row. */
    public static View content(View row) {
        return ((ViewGroup) ((ViewGroup) row).getChildAt(0)).getChildAt(0);
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The row's swipe actions that show. */
    public static String actions(View row) {
        StringBuilder out = new StringBuilder();
        for (int id : new int[] {R.id.action_0, R.id.action_1, R.id.action_2, R.id.action_tag, R.id.action_3}) {
            View action = row.findViewById(id);
            if (action != null && action.getVisibility() == View.VISIBLE) {
                out.append(((TextView) action).getText()).append(' ');
            }
        }
        return out.toString().trim();
    }

    /** Taps the named entry of a record home page's related info; the screen it starts. */
    public static Intent related(Activity home, String name) {
        ListView related = ((PullToRefreshListView) home.findViewById(R.id.relatedinfo_list)).getRefreshableView();
        for (int i = 0; i < related.getAdapter().getCount(); i++) {
            View item = related.getAdapter().getView(i, null, related);
            if (item.findViewById(R.id.relateditem_name) != null && name.equals(text(item, R.id.relateditem_name))) {
                related.performItemClick(item, i, i);
            }
        }
        return shadowOf(home).getNextStartedActivity();
    }
}
