package com.elvania.crm.sales;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvania.crm.AppTestSupport;
import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.google.gson.JsonObject;
import com.isales.saas.crm.R;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drives the sales screens: the sales tab, swipe rows, pick lists and confirm dialogs. */
public abstract class SalesTestSupport extends AppTestSupport {

    /** Logs in and taps the sales tab's entry; returns the screen it opens. */
    protected static <T extends Activity> T openFromSales(String account, int entry, Class<T> type) throws Exception {
        MainPagerIndicatorActivity pager = salesTab(account);
        pager.findViewById(entry).performClick();
        return next(pager, type);
    }

    /** Logs in (password: the account and "123") and shows the sales tab, the main pager's last. */
    protected static MainPagerIndicatorActivity salesTab(String account) throws Exception {
        return salesTab(mainPager(account, account + "123"));
    }

    protected static void waitRows(final ListView list, final int rows) throws Exception {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
    }

    /** The swipe row at the position: its content is child 0 of its line, its actions child 1. */
    protected static ViewGroup row(ListView list, int position) {
        return (ViewGroup) ((ViewGroup) list.getAdapter().getView(position, null, list)).getChildAt(0);
    }

    protected static void tapAction(ListView list, int position, int actionId) {
        row(list, position).getChildAt(1).findViewById(actionId).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static Dialog dialog() {
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for a newer dialog than the given one (loading dialogs aside). */
    protected static Dialog nextDialog(final Dialog after) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != after
                && ShadowDialog.getLatestDialog().isShowing() && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the row of the pick-list dialog. */
    protected static void pick(Dialog dialog, int position) {
        ListView list = (ListView) dialog.findViewById(R.id.list_dialog_list);
        View v = list.getAdapter().getView(position, null, list);
        list.performItemClick(v, position, position);
        ShadowLooper.idleMainLooper();
    }

    protected static String rowText(Dialog dialog, int position) {
        ListView list = (ListView) dialog.findViewById(R.id.list_dialog_list);
        return ((android.widget.TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    protected static void confirm(Dialog dialog) {
        dialog.findViewById(R.id.btn_confirm_ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static Intent started(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected String field(String table, String id, String field) {
        JsonObject row = server.getStore().find(table, "id", id);
        return row == null || row.get(field) == null || row.get(field).isJsonNull() ? null : row.get(field).toString();
    }
}
