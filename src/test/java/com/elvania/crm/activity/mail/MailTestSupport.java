/*
 * Test helpers that reach the mail list from the main pager's work tab, then drive it as a user
 * would: fake drag gestures on its pull-to-refresh list, tap dialog choices and drawer folders,
 * and read rows back. Each wait polls through the shared waitFor until rows, a dialog, a started
 * activity or a server record reaches the expected state. Most helpers are static and take the
 * activity. waitMail and mail are instance methods because they read the test server's store held
 * by the instance. inbox chains open, a downward pull and a wait for three rows.
 */
package com.elvania.crm.activity.mail;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvania.crm.AppTestSupport;
import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.fragment.MailListFragment;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.customer.ListDialog;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshExpandableListView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.JsonObject;
import com.isales.saas.crm.R;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opens the mail list as a user does and drives it; the server's mail records. */
public abstract class MailTestSupport extends AppTestSupport {

    /** Logs in as admin and opens the mail list from the work tab. */
    static MailListActivity open() throws Exception {
        return open(mainPager("admin", "admin123"));
    }

    /**
     * Taps the pager's mail entry and returns the MailListActivity that the tap started, as found
     * by the shared next helper.
     */
    static MailListActivity open(MainPagerIndicatorActivity pager) {
        pager.findViewById(R.id.work_email).performClick();
        return next(pager, MailListActivity.class);
    }

    static MailListFragment fragment(MailListActivity activity) {
        // Returns null when nothing is hosted at mail_host, and throws ClassCastException when the
        // hosted fragment is of another type.
        return (MailListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mail_host);
    }

    static ListView list(Activity activity) {
        // The pull-to-refresh wrapper holds the real ListView, and the adapter that holds the rows
        // sits on that inner view.
        return ((PullToRefreshListView) activity.findViewById(R.id.mail_list2)).getRefreshableView();
    }

    /** A finger dragged down (refresh) or up (more) over the list. */
    static void pull(Activity activity, boolean down) {
        View view = activity.findViewById(R.id.mail_list2);
        // Gives the view a size of 1000 by 50000 before the touches, so that the touch points at y
        // 100, 300 and 500 fall inside its bounds.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 50000);
        // The touch goes down at y 300 and comes up at 500, a 200-pixel drag down, or at 100, a
        // 200-pixel drag up, with no move events in between.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, down ? 500 : 100, 0));
    }

    static void waitRows(final Activity activity, final int rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = list(activity);
                // The count must match exactly: waitRows(activity, 3) keeps polling while the
                // adapter holds 2 or 4 rows, and a missing adapter counts as not ready.
                return list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
    }

    static String subject(Activity activity, int row) {
        ListView list = list(activity);
        // Passing a null convertView asks the adapter for a new row view, not the one shown on
        // screen.
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(R.id.mail_item_subject)).getText().toString();
    }

    static View row(Activity activity, int row) {
        ListView list = list(activity);
        return list.getAdapter().getView(row, null, list);
    }

    static <T extends Dialog> T dialog(final Class<T> type) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the most recent dialog is checked, so an older dialog of the type that is
                // still showing does not end the wait.
                return type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** Taps the choice at the position in the list dialog showing now. */
    static void choose(int position) throws Exception {
        ListView items = dialog(ListDialog.class).findViewById(R.id.list_dialog_list);
        // Passes no view and uses the position as the item id.
        items.performItemClick(null, position, position);
    }

    static void confirm(boolean ok) throws Exception {
        dialog(ConfirmDialog.class).findViewById(ok ? R.id.btn_confirm_ok : R.id.btn_confirm_cancel).performClick();
    }

    static Intent started(final ContextWrapper context) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peekNextStartedActivity leaves the intent queued while polling.
                // getNextStartedActivity then removes it, so a second call waits for another
                // start.
                return shadowOf(context).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(context).getNextStartedActivity();
    }

    void waitMail(final long dataId, final String field, final String value) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                JsonObject m = mail(dataId);
                // A null value means waiting until the record is gone. Otherwise the record must
                // exist, hold the field, and have that field's string form equal the value.
                return value == null ? m == null : m != null && m.has(field) && value.equals(m.get(field).getAsString());
            }
        });
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static ExpandableListView drawer(MailListActivity activity) throws Exception {
        // Opens the drawer with the top bar's right button, then waits until the adapter has more
        // than 8 groups and group 7 has children.
        activity.findViewById(R.id.tv_right_next).performClick();
        final ExpandableListView groups = ((PullToRefreshExpandableListView) activity
                .findViewById(R.id.mail_sliding_expanList)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ExpandableListAdapter adapter = groups.getExpandableListAdapter();
                return adapter != null && adapter.getGroupCount() > 8 && adapter.getChildrenCount(7) > 0;
            }
        });
        return groups;
    }

    /** Taps the drawer's group (closed groups: the position is the group's). */
    static void folder(MailListActivity activity, int group) throws Exception {
        drawer(activity).performItemClick(null, group, group);
        // Runs the work the click posted on the main looper before the test goes on.
        ShadowLooper.idleMainLooper();
    }

    static MailListActivity inbox() throws Exception {
        MailListActivity activity = open();
        pull(activity, true);
        waitRows(activity, 3);
        return activity;
    }

    JsonObject mail(long dataId) {
        // The store is searched with the id as a string, and waitMail treats a null result as the
        // mail being absent.
        return server.getStore().find("mails", "dataId", String.valueOf(dataId));
    }
}
