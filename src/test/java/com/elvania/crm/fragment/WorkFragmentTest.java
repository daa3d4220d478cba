/*
 * Checks the work tab of the main pager. Each entry starts its screen with the expected extras,
 * and entries and quick-create rows follow the logged-in user's privileges. An authorised app is
 * fetched, cached in the local store, and shown again from that cache once the server is gone.
 * Taps are read back through the shadow's next started activity, so each check consumes one
 * recorded launch, in order.
 */
package com.elvania.crm.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvania.crm.AppTestSupport;
import com.elvania.crm.activity.AuthzAppActivity;
import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.activity.approval.ApprovalActivity;
import com.elvania.crm.activity.calendar.CalendarReActivity;
import com.elvania.crm.activity.mail.MailListActivity;
import com.elvania.crm.activity.task.TaskCreateActivity;
import com.elvania.crm.activity.task.TaskListActivity;
import com.elvania.crm.activity.workreport.WorkReportCreateActivity;
import com.elvania.crm.activity.workreport.WorkReportTipsActivity;
import com.elvania.crm.data.model.AuthzApp;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.AuthzAppDaoImpl;
import com.isales.saas.crm.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WorkFragmentTest extends AppTestSupport {

    /**
     * Clicks the view and returns the launch it caused, or null if it started nothing.
     */
    private static Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Opens the + popup and populates its list so the shadow can click rows by position; call it
     * again before each further choice.
     */
    private static ListView openQuickCreate(Activity pager) {
        pager.findViewById(R.id.tv_right_next).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.common_pop_list);
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void entriesOpenTheirScreensAndFollowPrivileges() throws Exception {
        startServer();
        MainPagerIndicatorActivity pager = mainPager("admin", "admin123");
        assertEquals("工作", ((TextView) pager.findViewById(R.id.topbar_title)).getText().toString());

        Intent schedule = tap(pager, R.id.work_schedule);
        assertEquals(CalendarReActivity.class.getName(), schedule.getComponent().getClassName());
        // The employee id travels as a Long serializable extra, so it is compared with Long 1 and
        // not int 1.
        assertEquals(Long.valueOf(1), schedule.getSerializableExtra("employeeId"));
        assertEquals("管理员", schedule.getStringExtra("employeeName"));
        assertEquals(MailListActivity.class.getName(), tap(pager, R.id.work_email).getComponent().getClassName());
        assertEquals(ApprovalActivity.class.getName(), tap(pager, R.id.work_approve).getComponent().getClassName());
        assertEquals(TaskListActivity.class.getName(), tap(pager, R.id.work_task).getComponent().getClassName());
        Intent statistic = tap(pager, R.id.work_report_statistic_layout);
        assertEquals(WorkReportTipsActivity.class.getName(), statistic.getComponent().getClassName());
        // currentPageTag is passed as a string; "2" is the value the statistics entry sends.
        assertEquals("2", statistic.getStringExtra("currentPageTag"));
    }

    @Test
    public void memberWithoutPrivilegesSeesNoMailApprovalOrApprovalMenuRow() throws Exception {
        startServer();
        MainPagerIndicatorActivity pager = mainPager("zhang", "zhang123");
        assertEquals(View.GONE, pager.findViewById(R.id.work_email).getVisibility());
        assertEquals(View.GONE, pager.findViewById(R.id.work_approve).getVisibility());
        // zhang's menu has one row fewer than admin's four, the approval row according to the
        // test's name.
        assertEquals(3, openQuickCreate(pager).getAdapter().getCount());
    }

    @Test
    public void quickCreateMenuOpensTheChosenForm() throws Exception {
        startServer();
        MainPagerIndicatorActivity pager = mainPager("admin", "admin123");
        ListView list = openQuickCreate(pager);
        assertEquals(4, list.getAdapter().getCount());
        // Row 1 opens the task form.
        shadowOf(list).performItemClick(1);
        assertEquals(TaskCreateActivity.class.getName(),
                shadowOf(pager).getNextStartedActivity().getComponent().getClassName());

        list = openQuickCreate(pager);
        shadowOf(list).performItemClick(3);
        Intent report = shadowOf(pager).getNextStartedActivity();
        assertEquals(WorkReportCreateActivity.class.getName(), report.getComponent().getClassName());
        // reportType 0 goes with the daily form, the same one whose title 写日报 the report test sees
        // after choosing row 3.
        assertEquals(0, report.getIntExtra("reportType", -1));
    }

    @Test
    public void authorisedAppIsFetchedCachedAndOpened() throws Exception {
        startServer();
        final MainPagerIndicatorActivity pager = mainPager("admin", "admin123");
        // Waits until the entry turns visible; after that exactly one app is expected in the local
        // cache.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.findViewById(R.id.work_commerce).getVisibility() == View.VISIBLE;
            }
        });
        AuthzAppDaoImpl dao = DBHelper.getInstance().getDao(AuthzApp.class);
        List<AuthzApp> cached = dao.getAuthzApps();
        assertEquals(1, cached.size());
        assertEquals("电商助手", cached.get(0).getAppName());

        // tapAndReturn lets the click and the lookup of the started AuthzAppActivity happen in one
        // expression.
        AuthzAppActivity app = next(tapAndReturn(pager, R.id.work_commerce), AuthzAppActivity.class);
        assertEquals("电商助手", app.getTopbarTitle().getText().toString());
        // The left topbar button closes the app screen.
        app.getTvLeft().performClick();
        assertTrue(app.isFinishing());

        // With the cache filled, a new work tab shows the entry without the server.
        server.stop();
        // Clearing server leaves nothing to answer; the new pager is built with no intent, and the
        // main looper is idled so its setup work runs.
        server = null;
        MainPagerIndicatorActivity again = org.robolectric.Robolectric.buildActivity(MainPagerIndicatorActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, again.findViewById(R.id.work_commerce).getVisibility());
    }

    /**
     * Clicks the view and returns the same activity, for helpers that take the activity that
     * started a screen.
     */
    private static Activity tapAndReturn(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return activity;
    }
}
