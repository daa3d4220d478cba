package com.elvania.crm.activity.mail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvania.crm.AppTestSupport;
import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.fragment.MailListFragment;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.JsonObject;
import com.isales.saas.crm.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MailListTest extends AppTestSupport {

    /** Logs in as admin and opens the mail list from the work tab. */
    static MailListActivity open() throws Exception {
        return open(mainPager("admin", "admin123"));
    }

    static MailListActivity open(MainPagerIndicatorActivity pager) {
        pager.findViewById(R.id.work_email).performClick();
        return next(pager, MailListActivity.class);
    }

    static MailListFragment fragment(MailListActivity activity) {
        return (MailListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mail_host);
    }

    static ListView list(Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.mail_list2)).getRefreshableView();
    }

    /** A finger dragged down (refresh) or up (more) over the list. */
    static void pull(Activity activity, boolean down) {
        View view = activity.findViewById(R.id.mail_list2);
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 50000);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, down ? 500 : 100, 0));
    }

    static void waitRows(final Activity activity, final int rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = list(activity);
                return list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
    }

    static String subject(Activity activity, int row) {
        ListView list = list(activity);
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(R.id.mail_item_subject)).getText().toString();
    }

    static View row(Activity activity, int row) {
        ListView list = list(activity);
        return list.getAdapter().getView(row, null, list);
    }

    JsonObject mail(long dataId) {
        return server.getStore().find("mails", "dataId", String.valueOf(dataId));
    }

    @Test
    public void pullLoadsTheInboxPageByPageAndTheCacheShowsItLater() throws Exception {
        startServer();
        for (int i = 0; i < 22; i++) {
            JsonObject m = new JsonObject();
            m.addProperty("dataId", 100 + i);
            m.addProperty("ownerId", 1);
            m.addProperty("folderId", 1);
            m.addProperty("subject", "old " + i);
            m.addProperty("sentDateTime", 1700000000000L - i);
            server.getStore().table("mails").add(m);
        }
        MainPagerIndicatorActivity pager = mainPager("admin", "admin123");
        MailListActivity activity = open(pager);
        assertEquals("收件箱", ((TextView) activity.findViewById(R.id.topbar_title)).getText().toString());
        pull(activity, true);
        waitRows(activity, 20);
        assertEquals("季度报价单", subject(activity, 0));
        PullToRefreshListView view = activity.findViewById(R.id.mail_list2);
        assertEquals(PullToRefreshBase.Mode.BOTH, view.getMode());
        pull(activity, false);
        waitRows(activity, 25);
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, view.getMode());
        activity.findViewById(R.id.tv_left).performClick();
        assertTrue(activity.isFinishing());

        MailListActivity again = open(pager);
        waitRows(again, 25);
        assertEquals("old 21", subject(again, 24));
    }
}
