/*
 * Exercises the work report screens end to end against the test server: writing reports from the
 * work tab, the reminder list, and the paid statistics list with paging, categories, filter,
 * delete and search. Each test starts a server, logs in to the main pager, opens a list through a
 * pager entry and then waits for rows. Screens that a list starts for a result are built from the
 * recorded intent by started. Their outcome is handed back by result, and that is what triggers a
 * list reload. The helpers take WorkReportTipsActivity, so WorkReportMainActivity, which is passed
 * to them, must be a subclass of it.
 */
package com.elvania.crm.activity.workreport;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvania.crm.AppTestSupport;
import com.elvania.crm.activity.FilterActivity;
import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.activity.im.ImagePagerViewActivity;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.isales.saas.crm.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.elvania.crm.ListRows.actions;
import static com.elvania.crm.ListRows.content;
import static com.elvania.crm.ListRows.row;
import static com.elvania.crm.ListRows.text;
import static com.elvania.crm.ListRows.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class WorkReportTipsTest extends AppTestSupport {

    /** The sample data with a paid tenant and extra reports of zhang's sent to admin. */
    private void startPaidServer(int extraReports) throws Exception {
        JsonObject data = sampleData();
        // Marking the first tenant paid is what the statistics tests rely on; without it the
        // statistics test below expects the paid-feature alert.
        data.getAsJsonArray("tenants").get(0).getAsJsonObject().addProperty("paid", true);
        for (int i = 0; i < extraReports; i++) {
            // Each extra report has id 10 plus its index, is created by user 2 and sent to user 1,
            // and is type 1 with isdraft "1"; the day cycles through 1 to 9 to stay a valid date,
            // so index 9 gives day 01 again.
            data.getAsJsonArray("workReports").add(new JsonParser().parse("{\"id\":" + (10 + i) + ",\"tenantId\":1,\"title\":\"旧日报"
                    + i + "\",\"content\":\"\",\"createBy\":2,\"createDate\":\"2026-11-0" + (1 + i % 9)
                    + " 18:00:00\",\"reportType\":1,\"isdraft\":\"1\",\"toUsers\":[1],\"ccUsers\":[]}"));
        }
        startServer(data.toString());
    }

    /**
     * Taps the given pager entry and builds the WorkReportTipsActivity that the tap started.
     */
    private static WorkReportTipsActivity open(MainPagerIndicatorActivity pager, int entry) {
        pager.findViewById(entry).performClick();
        return next(pager, WorkReportTipsActivity.class);
    }

    /**
     * The list fragment sits in work_report_tips_container, and the title bar is read from it.
     */
    private static WorkReportTipsFragment fragment(WorkReportTipsActivity activity) {
        return (WorkReportTipsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.work_report_tips_container);
    }

    private static PullToRefreshListView list(WorkReportTipsActivity activity) {
        return (PullToRefreshListView) activity.findViewById(R.id.report_list);
    }

    /** The screen the list started for a result, built and shown. */
    private static <T extends Activity> T started(WorkReportTipsActivity activity, Class<T> type) {
        // Only launches made for a result are seen here; the class check fails the test at once if
        // the tap opened a different screen.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), request.getComponent().getClassName());
        return Robolectric.buildActivity(type, request).setup().get();
    }

    /** Hands the started screen's result back to the list. */
    private static void result(WorkReportTipsActivity activity, Activity started) {
        // Call this only after the started screen has set its result, since its result code and
        // data are read at this point.
        shadowOf(activity).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
                shadowOf(started).getResultIntent());
    }

    /** Picks the title menu's category: 0 all, 1 drafts, 2 submitted, 3 sent to me, 4 copied to me. */
    private static void category(WorkReportTipsActivity activity, int position) {
        // Tapping the centre of the title bar opens the category popup, and the latest popup
        // window is taken as that menu.
        fragment(activity).getCommonBar().findViewById(R.id.center_ll).performClick();
        ListView menu = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.common_pop_list);
        // The position also serves as the item id passed with the click.
        menu.performItemClick(menu.getChildAt(position), position, position);
    }

    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void reportsWrittenFromTheWorkTabShowInTheUsersReports() throws Exception {
        startServer();
        MainPagerIndicatorActivity pager = mainPager("admin", "admin123");
        // + → 写报告: a daily report, refused until it has a receiver
        pager.findViewById(R.id.tv_right_next).performClick();
        // The quick-create rows exist only after populateItems, which the shadow's click by
        // position needs.
        ListView menu = (ListView) shadowOf(pager.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.common_pop_list);
        shadowOf(menu).populateItems();
        // Row 3 of the admin's menu opens the report form, preset to a daily report as the title
        // check shows.
        shadowOf(menu).performItemClick(3);
        final WorkReportCreateActivity create = next(pager, WorkReportCreateActivity.class);
        assertEquals("写日报", create.getTopbarTitle().getText().toString());
        ((TextView) create.findViewById(R.id.workreport_create_content)).setText("签了两单");
        create.getTvRightNext().performClick();
        // Submitting without a receiver only toasts; the table still holds its three sample
        // reports.
        waitToast("请选择接收人");
        assertEquals(3, server.getStore().table("workReports").size());
        create.findViewById(R.id.workreport_create_to).performClick();
        // The first receiver in the dialog is 张三, as the label then shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("接收人：张三", shown(create, R.id.workreport_create_to));
        create.getTvRightNext().performClick();
        waitFor(create::isFinishing);
        // 工作报告: its + keeps a weekly draft
        pager.findViewById(R.id.work_report).performClick();
        WorkReportMainActivity main = next(pager, WorkReportMainActivity.class);
        assertEquals("工作报告", fragment(main).getTopbarTitle().getText().toString());
        ListView list = list(main).getRefreshableView();
        // Four rows: the three sample reports plus the one just submitted.
        waitRows(list, 4);
        main.findViewById(R.id.tv_right_next).performClick();
        // From the main list the + starts the form for a result, so its finish must be handed back
        // with result before the list reloads.
        final WorkReportCreateActivity draft = started(main, WorkReportCreateActivity.class);
        ((RadioGroup) draft.findViewById(R.id.workreport_create_types)).check(2);
        // Checking radio id 2 switches the form to the weekly type, and the title follows.
        assertEquals("写周报", draft.getTopbarTitle().getText().toString());
        ((TextView) draft.findViewById(R.id.workreport_create_content)).setText("周报未写完");
        // Saving as a draft also finishes the form; once the result is handed back the list shows
        // five rows.
        draft.findViewById(R.id.workreport_create_draft).performClick();
        waitFor(draft::isFinishing);
        result(main, draft);
        waitRows(list, 5);
        // Category 1 is drafts, and the new weekly draft is the first of its two rows.
        category(main, 1);
        waitRows(list, 2);
        assertEquals("周报未写完", text(row(list, 0), R.id.work_report_tips_content));
        // 我提交的: the daily report, which opens
        category(main, 2);
        waitRows(list, 2);
        assertEquals("管理员的日报", text(row(list, 0), R.id.work_report_tips_title));
        // Tapping the row's content view opens the detail for a result; the text waited for is
        // what was written into the form.
        content(row(list, 0)).performClick();
        final WorkReportDetailActivity detail = started(main, WorkReportDetailActivity.class);
        waitFor(() -> "签了两单".equals(shown(detail, R.id.work_report_detail_content)));
    }

    @Test
    public void tipsListOpensDetailAndReadTipGoes() throws Exception {
        startServer();
        // The reminder entry on the pager opens the same activity type, titled 报告提醒.
        WorkReportTipsActivity activity = open(mainPager("admin", "admin123"), R.id.work_report_tips_pre_layout);
        assertEquals("报告提醒", fragment(activity).getTopbarTitle().getText().toString());
        ListView list = list(activity).getRefreshableView();
        // There is one reminder, zhang's daily report to admin, dated as in the sample data.
        waitRows(list, 1);
        View row = row(list, 0);
        assertEquals("张三的日报", text(row, R.id.work_report_tips_title));
        assertEquals("2026-12-15 18:00:00", text(row, R.id.work_report_tips_createDate));
        content(row).performClick();
        final WorkReportDetailActivity detail = started(activity, WorkReportDetailActivity.class);
        final ListView logs = ((PullToRefreshListView) detail.findViewById(R.id.work_report_detail_logs)).getRefreshableView();
        // Two log rows: the submission, then admin's viewing.
        waitRows(logs, 2);
        assertEquals("拜访了两家客户", ((TextView) detail.findViewById(R.id.work_report_detail_content)).getText().toString());
        // Log rows are built straight from the adapter, so no layout pass is needed to read them.
        assertEquals("提交了报告", text(logs.getAdapter().getView(0, null, logs), R.id.work_report_log_item_content));
        View look = logs.getAdapter().getView(1, null, logs);
        assertEquals("查看了报告", text(look, R.id.work_report_log_item_content));
        assertEquals("管理员", text(look, R.id.work_report_log_item_name));
        // the attachment opens the image pager
        GridView images = (GridView) detail.findViewById(R.id.work_report_detail_images);
        // The first attachment cell starts the image pager with the attachment URLs in image_urls;
        // a single image gives the indicator 1/1.
        images.getAdapter().getView(0, null, images).findViewById(R.id.image).performClick();
        Intent pager = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImagePagerViewActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals("http://127.0.0.1/images/visit.png", pager.getStringArrayExtra("image_urls")[0]);
        ImagePagerViewActivity images1 = Robolectric.buildActivity(ImagePagerViewActivity.class, pager).setup().get();
        assertEquals("1/1", ((TextView) images1.findViewById(R.id.image_pager_indicator)).getText().toString());
        // back in the list, the read report is no longer a reminder
        result(activity, detail);
        waitRows(list, 0);
    }

    @Test
    public void statisticsNeedPaidEdition() throws Exception {
        startServer();
        final WorkReportTipsActivity activity = open(mainPager("admin", "admin123"), R.id.work_report_statistic_layout);
        // An unpaid tenant gets an alert whose message begins with the paid-feature text;
        // startsWith allows more text after it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && String.valueOf(shadowOf(
                ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("报告统计为付费功能，请升级后使用"));
        // The adapter may still be null when nothing has loaded, which counts as zero rows.
        assertEquals(0, list(activity).getRefreshableView().getAdapter() == null ? 0
                : list(activity).getRefreshableView().getAdapter().getCount());
        // The empty view shows the request_error string rather than an empty-list text.
        assertEquals(activity.getString(R.string.request_error), list(activity).getEmptyView().getText().toString());
    }

    @Test
    public void statisticsPageCategoryAndFilter() throws Exception {
        startPaidServer(20);
        WorkReportTipsActivity activity = open(mainPager("admin", "admin123"), R.id.work_report_statistic_layout);
        WorkReportTipsFragment fragment = fragment(activity);
        assertEquals("报告统计", fragment.getTopbarTitle().getText().toString());
        PullToRefreshListView list = list(activity);
        // Twenty extra reports plus three sample ones make 23: the first page shows 20, one
        // pull-up loads the last 3, and a second pull-up only toasts that there is no more.
        waitRows(list.getRefreshableView(), 20);
        fragment.onPullUpToRefresh(list);
        waitRows(list.getRefreshableView(), 23);
        fragment.onPullUpToRefresh(list);
        waitToast("没有更多数据了");
        // drafts from the title menu
        category(activity, 1);
        waitRows(list.getRefreshableView(), 1);
        assertEquals("草稿", fragment.getTopbarTitle().getText().toString());
        assertEquals("管理员的草稿", text(row(list.getRefreshableView(), 0), R.id.work_report_tips_title));
        // all reports again, narrowed to weekly ones by the filter screen
        category(activity, 0);
        activity.findViewById(R.id.search_filter_layout).performClick();
        FilterActivity filter = started(activity, FilterActivity.class);
        // Filter items are found by tag, and reportType1 is the one that leaves admin's weekly
        // report.
        filter.findViewById(R.id.filter_items).findViewWithTag("reportType1").performClick();
        filter.getTvRightNext().performClick();
        result(activity, filter);
        waitRows(list.getRefreshableView(), 1);
        assertEquals("管理员的周报", text(row(list.getRefreshableView(), 0), R.id.work_report_tips_title));
    }

    @Test
    public void deleteOwnReportOnly() throws Exception {
        startPaidServer(0);
        WorkReportTipsActivity activity = open(mainPager("admin", "admin123"), R.id.work_report_statistic_layout);
        ListView list = list(activity).getRefreshableView();
        // Three sample reports; row 0 is zhang's, yet it still offers 删除 as its action.
        waitRows(list, 3);
        assertEquals("删除", actions(row(list, 0)));
        // zhang's report: the server refuses, the list stays
        row(list, 0).findViewById(R.id.action_2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
        waitFor(() -> !server.getStore().table("workReports").isEmpty());
        // admin's weekly report goes, and the list reloads without it
        row(list, 2).findViewById(R.id.action_2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
        waitRows(list, 2);
        assertNull(server.getStore().find("workReports", "id", "2"));
        assertNotNull(server.getStore().find("workReports", "id", "1"));
        // The success toast is read last, after the reload has finished.
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchFindsByWord() throws Exception {
        startPaidServer(0);
        WorkReportTipsActivity activity = open(mainPager("admin", "admin123"), R.id.work_report_statistic_layout);
        waitRows(list(activity).getRefreshableView(), 3);
        activity.findViewById(R.id.report_ll_search).performClick();
        WorkReportSearchActivity search = started(activity, WorkReportSearchActivity.class);
        ((TextView) search.findViewById(R.id.work_report_search_input)).setText("签约");
        search.getTvRightNext().performClick();
        ListView found = (ListView) search.findViewById(R.id.work_report_search_list);
        waitRows(found, 1);
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(2L, detail.getSerializableExtra("id"));
    }
}
