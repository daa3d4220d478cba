package com.elvania.crm;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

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
}
