/*
 * Tests the market activity list and provides static helpers that the other market tests import.
 * open logs in, taps the market entry on the work page and waits for the three sample activities.
 * row builds a row view from the adapter. text, confirm and tapContent read a TextView, press OK
 * on the newest dialog and click a row's content area. The tests check each row's actions per
 * user. They then follow terminate, submit, delete, transfer and edit through both the list and
 * the server store.
 */
package com.elvania.crm.mvp.market.view.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvania.crm.AppTestSupport;
import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.activity.approval.ChooseCharacterActivity;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.isales.saas.crm.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.elvania.crm.ListRows.actions;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MarketActiveListActivityTest extends AppTestSupport {

    /**
     * Waiting for three rows lets callers index rows 0 to 2 safely.
     */
    static MarketActiveListActivity open(String account, String password) throws Exception {
        MainPagerIndicatorActivity pager = mainPager(account, password);
        pager.findViewById(R.id.work_market).performClick();
        final MarketActiveListActivity list = next(pager, MarketActiveListActivity.class);
        waitFor(() -> list.adapter.getCount() == 3);
        return list;
    }

    /**
     * Asks the adapter for a view with nothing to reuse, so a row can be inspected without laying
     * out the ListView.
     */
    static View row(PullToRefreshListView listView, int position) {
        ListView list = listView.getRefreshableView();
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Presses OK on the most recently shown dialog, so the action that opens the confirm dialog
     * must come first.
     */
    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
    }

    /**
     * Depends on the row layout: the row's first child is a ViewGroup whose first child is the
     * tappable content, and changing that nesting breaks every caller.
     */
    static void tapContent(View row) {
        ((ViewGroup) ((ViewGroup) row).getChildAt(0)).getChildAt(0).performClick();
    }

    /**
     * Tapping the status opens a popup whose first item is terminate; admin callers then confirm,
     * while a member gets a privilege toast instead.
     */
    private static void terminate(View row) {
        row.findViewById(R.id.market_act_list_item_status).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView()).performItemClick(null, 0, 0);
    }

    @Test
    public void rowsShowTheirActionsAndTerminateAndSubmitForApproval() throws Exception {
        startServer();
        final MarketActiveListActivity list = open("admin", "admin123");
        View salon = row(list.listView, 0);
        assertEquals("行业沙龙", text(salon, R.id.market_act_list_item_name));
        assertEquals("2026-12-03", text(salon, R.id.market_act_list_item_time));
        // The unsubmitted salon row offers edit, delete and submit.
        assertEquals("编辑 删除 提交", actions(salon));
        // planned, and the activity denies transfer
        assertEquals("编辑", actions(row(list.listView, 1)));
        // The running launch row offers edit and transfer and shows its arrow.
        final View launch = row(list.listView, 2);
        assertEquals("编辑 转移", actions(launch));
        assertEquals(View.VISIBLE, launch.findViewById(R.id.market_act_list_item_arrow).getVisibility());

        // After termination only transfer remains on the launch row.
        terminate(launch);
        confirm();
        waitFor(() -> "已终止".equals(text(launch, R.id.market_act_list_item_status)));
        assertEquals("已终止", server.getStore().find("marketActivities", "id", "1").get("stateCode").getAsString());
        assertEquals("转移", actions(row(list.listView, 2)));

        // action_3 submits for approval: the server creates an approval document named after the
        // activity, and the row loses all actions.
        salon.findViewById(R.id.action_3).performClick();
        confirm();
        waitFor(() -> "审批中".equals(list.adapter.getItem(0).getStateCode()));
        assertEquals("市场活动审批：行业沙龙", server.getStore().find("approvalDocuments", "marketActId", "2").get("name").getAsString());
        assertEquals("", actions(row(list.listView, 0)));
    }

    @Test
    public void deleteAndTransferAnActivity() throws Exception {
        startServer();
        final MarketActiveListActivity list = open("admin", "admin123");
        // action_2 on the launch row starts the user chooser for transfer.
        row(list.listView, 2).findViewById(R.id.action_2).performClick();
        ChooseCharacterActivity choose = next(list, ChooseCharacterActivity.class);
        final ListView users = ((PullToRefreshListView) choose.findViewById(R.id.choose_character_list)).getRefreshableView();
        waitFor(() -> users.getAdapter().getCount() == 1);
        users.performItemClick(null, 0, 0);
        // The chooser's result is handed back by hand to the list's pending start-for-result
        // request with RESULT_OK.
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        shadowOf(list).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        // the list reloads after the transfer
        waitFor(() -> list.adapter.getItem(2).getOwnerId() == 2L);

        // action_1 deletes the salon after confirmation; the list drops to two rows and the record
        // leaves the store.
        row(list.listView, 0).findViewById(R.id.action_1).performClick();
        confirm();
        waitFor(() -> list.adapter.getCount() == 2 && "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, server.getStore().find("marketActivities", "id", "2"));
    }

    @Test
    public void memberWithoutPrivilegesGetsNoActionsAndCannotTerminate() throws Exception {
        startServer();
        // For this member the launch row has no actions and the salon only submit; terminating is
        // refused with a toast and the state stays running.
        MarketActiveListActivity list = open("zhang", "zhang123");
        View launch = row(list.listView, 2);
        assertEquals("", actions(launch));
        assertEquals("提交", actions(row(list.listView, 0)));
        terminate(launch);
        waitToast("没有编辑权限");
        assertEquals("进行中", server.getStore().find("marketActivities", "id", "1").get("stateCode").getAsString());
    }

    @Test
    public void editAddsASignUpFieldAndSavesTheName() throws Exception {
        startServer();
        MarketActiveListActivity list = open("admin", "admin123");
        // action_0 opens the edit screen for the launch activity.
        row(list.listView, 2).findViewById(R.id.action_0).performClick();
        final MarketActEditActivity edit = next(list, MarketActEditActivity.class);
        final android.support.v7.widget.RecyclerView items = edit.findViewById(R.id.market_edit_items);
        waitFor(() -> items.getAdapter().getItemCount() == 4);
        // A RecyclerView creates child views only when laid out, so without an explicit measure
        // and layout getChildAt would return null.
        items.measure(0, 0);
        items.layout(0, 0, 480, 800);
        // Only the fourth item carries the add-more control; the first item hides its icon while
        // the second shows it.
        assertEquals(View.VISIBLE, items.getChildAt(3).findViewById(R.id.market_sign_add_more).getVisibility());
        assertEquals(View.GONE, items.getChildAt(0).findViewById(R.id.iv_icon).getVisibility());
        assertEquals(View.VISIBLE, items.getChildAt(1).findViewById(R.id.iv_icon).getVisibility());

        ((TextView) edit.findViewById(R.id.market_edit_item)).setText("邮箱");
        items.getChildAt(3).findViewById(R.id.market_sign_add_more).performClick();
        waitFor(() -> items.getAdapter().getItemCount() == 5);
        ((TextView) edit.findViewById(R.id.market_edit_name)).setText("春季新品发布会");
        // Saving finishes the screen on success; the new field is stored with sort 3.
        edit.tvRightNext.performClick();
        waitFor(edit::isFinishing);
        assertEquals("春季新品发布会", server.getStore().find("marketActivities", "id", "1").get("name").getAsString());
        assertEquals(3, server.getStore().find("marketCustomItems", "lable", "邮箱").get("sort").getAsInt());
    }
}
