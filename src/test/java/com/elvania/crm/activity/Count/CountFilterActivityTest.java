/*
 * Tests the work-report statistics' filter screen against the in-process server: the time range,
 * business-type and person entries, the picks each one refuses, the label each entry then shows
 * and the result the screen hands back. Each test logs in as admin and reaches the filter from the
 * statistics screen; helpers open an entry's page, set dates through the date dialog, tap rows and
 * confirm with the sure button. The last test seeds a report and checks that three picks together
 * narrow the statistics list from four rows to one.
 */
package com.elvania.crm.activity.Count;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvania.crm.AppTestSupport;
import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.activity.SearchActivity;
import com.elvania.crm.activity.workreport.WorkReportTipsActivity;
import com.elvania.crm.data.model.Department;
import com.elvania.crm.data.model.ManageUser;
import com.elvania.crm.data.model.customer.SortItem;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.isales.saas.crm.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import static com.elvania.crm.ListRows.row;
import static com.elvania.crm.ListRows.text;
import static com.elvania.crm.ListRows.waitRows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CountFilterActivityTest extends AppTestSupport {

    /** The statistics' filters, opened from the report statistics. */
    private static CountFilterActivity open(MainPagerIndicatorActivity pager) {
        // Each step goes through next, which asserts the started activity's class, so a wrong
        // screen fails here rather than later.
        pager.findViewById(R.id.work_report_statistic_layout).performClick();
        WorkReportTipsActivity statistics = next(pager, WorkReportTipsActivity.class);
        statistics.findViewById(R.id.work_report_count_filter).performClick();
        return next(statistics, CountFilterActivity.class);
    }

    /** The address book as the app keeps it locally: 管理员 and 张三 of 销售部. */
    private static String label(CountFilterActivity filter, int id) {
        // Reads an entry's label, such as "提交时间：今天" for the time range before any pick.
        return ((TextView) filter.findViewById(id)).getText().toString();
    }

    /**
     * month is 1-based here while DatePickerDialog.updateDate takes 0-based months, hence month -
     * 1: 12 sets December.
     */
    private static void pickDate(int viewId, View page, int year, int month, int day) {
        page.findViewById(viewId).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog's confirm reach the row before the next pick or confirm.
        ShadowLooper.idleMainLooper();
    }

    /**
     * The time and business-type pages show in the same list id, so the list is looked up only
     * after the entry is clicked.
     */
    private static ListView page(CountFilterActivity filter, int entry) {
        filter.findViewById(entry).performClick();
        ShadowLooper.idleMainLooper();
        return (ListView) filter.findViewById(R.id.count_active_type_frag_listview);
    }

    /**
     * Confirms the open page's picks into its entry's label.
     */
    private static void sure(CountFilterActivity filter) {
        filter.findViewById(R.id.count_filter_sure).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Draws the row fresh and passes the position as its id too, so the list's item-click listener
     * gets an ordinary tap.
     */
    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void customTimeRangeIsChecked() throws Exception {
        startServer();
        CountFilterActivity filter = open(mainPager("admin", "admin123"));
        assertEquals("提交时间：今天", label(filter, R.id.count_filter_time));
        filter.findViewById(R.id.count_filter_time).performClick();
        ShadowLooper.idleMainLooper();
        ListView times = (ListView) filter.findViewById(R.id.count_active_type_frag_listview);
        // Seven ranges; the last, index 6, is the custom range with its own start and end.
        assertEquals(7, times.getAdapter().getCount());
        tap(times, 6);
        View custom = times.getAdapter().getView(6, null, times);
        // A start of 2026-12-10 after an end of 2026-12-01 must be refused with a toast on
        // confirm.
        pickDate(R.id.count_time_item_start, custom, 2026, 12, 10);
        pickDate(R.id.count_time_item_end, custom, 2026, 12, 1);
        filter.findViewById(R.id.count_filter_sure).performClick();
        waitToast("开始时间不能晚于结束时间");
        pickDate(R.id.count_time_item_end, custom, 2026, 12, 20);
        filter.findViewById(R.id.count_filter_sure).performClick();
        ShadowLooper.idleMainLooper();
        // Once the end is moved to 12-20, the label joins both dates with 至.
        assertEquals("提交时间：2026-12-10至2026-12-20", label(filter, R.id.count_filter_time));
        filter.getTvRightNext().performClick();
        Intent result = shadowOf(filter).getResultIntent();
        SortItem time = (SortItem) result.getSerializableExtra("time");
        assertEquals(6L, (long) time.getId());
        // end + 1 - start must be 11 days, the 10th through the 20th inclusive; less one day that
        // is the asserted 10 days, so the end falls one millisecond before the day after the 20th
        // begins.
        assertEquals(10 * 24 * 3600000L, time.getEndDate() + 1 - time.getStartDate() - 24 * 3600000L);
    }

    @Test
    public void professionsAllOrSomeButNotNone() throws Exception {
        startServer();
        CountFilterActivity filter = open(mainPager("admin", "admin123"));
        filter.findViewById(R.id.count_filter_profession).performClick();
        ShadowLooper.idleMainLooper();
        ListView types = (ListView) filter.findViewById(R.id.count_active_type_frag_listview);
        // Six business types, row 0 being all of them.
        assertEquals(6, types.getAdapter().getCount());
        // Checks 2 and 3, then unchecks 2, leaving only 3, which the label names 合同.
        tap(types, 2);
        tap(types, 3);
        tap(types, 2);
        filter.findViewById(R.id.count_filter_sure).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("业务类型：合同", label(filter, R.id.count_filter_profession));
        // the last type unchecked leaves nothing, which is refused
        filter.findViewById(R.id.count_filter_profession).performClick();
        ShadowLooper.idleMainLooper();
        types = (ListView) filter.findViewById(R.id.count_active_type_frag_listview);
        // Unchecking 3 leaves nothing checked.
        tap(types, 3);
        filter.findViewById(R.id.count_filter_sure).performClick();
        waitToast("请选择业务类型");
        // Row 0 picks all, which the label then shows as 全部.
        tap(types, 0);
        filter.findViewById(R.id.count_filter_sure).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("业务类型：全部", label(filter, R.id.count_filter_profession));
    }

    @Test
    public void subordinatesByDepartment() throws Exception {
        startServer();
        MainPagerIndicatorActivity pager = mainPager("admin", "admin123");
        CountFilterActivity filter = open(pager);
        filter.findViewById(R.id.count_filter_user).performClick();
        ShadowLooper.idleMainLooper();
        final ExpandableListView users = ((com.elvania.crm.widget.pulltorefresh.library.PullToRefreshExpandableListView)
                filter.findViewById(R.id.count_active_type_frag_listview)).getRefreshableView();
        // The department tree fills after the click, so this polls until both groups are there.
        waitFor(() -> users.getExpandableListAdapter() != null && users.getExpandableListAdapter().getGroupCount() == 2);
        android.widget.ExpandableListAdapter adapter = users.getExpandableListAdapter();
        assertEquals("销售部", ((Department) adapter.getGroup(0)).getName());
        assertEquals("管理员", ((ManageUser) adapter.getChild(0, 0)).getDisplayName());
        // Group 0, 销售部, lists 管理员 first; group 1 holds two people.
        assertEquals(2, adapter.getChildrenCount(1));
        filter.findViewById(R.id.count_filter_sure).performClick();
        // Confirming with no one picked is refused.
        waitToast("请选择人员");
        // 赵六 is picked on the search screen, 张三 in the list
        filter.findViewById(R.id.count_active_search).performClick();
        // Robolectric records the search rather than running it, so the test builds it from the
        // recorded intent and later hands its result back by hand.
        Intent request = shadowOf(filter).getNextStartedActivityForResult().intent;
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, request).setup().get();
        ((TextView) search.findViewById(R.id.search_input)).setText("赵");
        ListView found = (ListView) search.findViewById(R.id.search_list);
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(null, 0, 0);
        shadowOf(filter).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // Child 1 of group 0 is 张三, picked after 赵六, in the order the label then shows.
        adapter.getChildView(0, 1, false, null, users).performClick();
        filter.findViewById(R.id.count_filter_sure).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("人员：赵六、张三", label(filter, R.id.count_filter_user));
        filter.getTvRightNext().performClick();
        ArrayList<ManageUser> picked = (ArrayList<ManageUser>) shadowOf(filter).getResultIntent().getSerializableExtra("users");
        // The first pick, 赵六, carries id 4 in the sample data.
        assertEquals(4L, (long) picked.get(0).getId());
    }

    @Test
    public void picksNarrowTheStatistics() throws Exception {
        JsonObject data = sampleData();
        // The data is changed on the parsed sample before startServer, which takes it as text.
        data.getAsJsonArray("tenants").get(0).getAsJsonObject().addProperty("paid", true);
        // Adds a fourth report, by admin (createBy 1) on 2026-12-16, the one expected to pass all
        // three filters below.
        data.getAsJsonArray("workReports").add(new JsonParser().parse("{\"id\":4,\"tenantId\":1,\"title\":\"管理员的月报\",\"createBy\":1,"
                + "\"createDate\":\"2026-12-16 18:00:00\",\"reportType\":3,\"itemType\":3,\"isdraft\":\"1\",\"toUsers\":[2]}"));
        startServer(data.toString());
        MainPagerIndicatorActivity pager = mainPager("admin", "admin123");
        pager.findViewById(R.id.work_report_statistic_layout).performClick();
        WorkReportTipsActivity statistics = next(pager, WorkReportTipsActivity.class);
        ListView list = ((PullToRefreshListView) statistics.findViewById(R.id.report_list)).getRefreshableView();
        // All four reports show before any filter.
        waitRows(list, 4);
        statistics.findViewById(R.id.work_report_count_filter).performClick();
        CountFilterActivity filter = next(statistics, CountFilterActivity.class);
        // 12-13 to 12-20 leaves out admin's weekly report of 12-12
        ListView times = page(filter, R.id.count_filter_time);
        tap(times, 6);
        View custom = times.getAdapter().getView(6, null, times);
        pickDate(R.id.count_time_item_start, custom, 2026, 12, 13);
        pickDate(R.id.count_time_item_end, custom, 2026, 12, 20);
        sure(filter);
        // customers and contracts leave out the draft, which is about neither
        ListView types = page(filter, R.id.count_filter_profession);
        tap(types, 1);
        tap(types, 3);
        sure(filter);
        // 管理员 leaves out zhang's daily report
        filter.findViewById(R.id.count_filter_user).performClick();
        ShadowLooper.idleMainLooper();
        final ExpandableListView users = ((com.elvania.crm.widget.pulltorefresh.library.PullToRefreshExpandableListView)
                filter.findViewById(R.id.count_active_type_frag_listview)).getRefreshableView();
        waitFor(() -> users.getExpandableListAdapter() != null && users.getExpandableListAdapter().getGroupCount() == 2);
        // Child 0 of group 0 is 管理员, as the earlier test asserts.
        users.getExpandableListAdapter().getChildView(0, 0, false, null, users).performClick();
        sure(filter);
        filter.getTvRightNext().performClick();
        // The filter's result goes back to the statistics screen by hand, with the filter's own
        // intent as the request.
        shadowOf(statistics).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // Only admin's report of 12-16 passes the range, the types and the person together.
        waitRows(list, 1);
        assertEquals("管理员的月报", text(row(list, 0), R.id.work_report_tips_title));
    }
}
