/*
 * Exercises approval documents end to end against the test server: listing them, opening a
 * document's detail, acting on it, and checking both the screen and the server store. Two helpers
 * turn the detail screen into comparable strings, one for the visible action buttons and one for
 * the text lines of a layout, so each step can be asserted by exact text. Documents are reached
 * either from the work tab's list or directly by id. New applications go through the "+" menu, a
 * form-type list and the form itself, and the list then grows by one row per submission.
 */
package com.elvania.crm.activity.approval;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvania.crm.AppTestSupport;
import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.isales.saas.crm.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ApprovalDetailActivityTest extends AppTestSupport {

    /**
     * Appends each child's text followed by a newline, so the last line also ends in one; every
     * child must be a TextView or the cast throws.
     */
    private static String lines(LinearLayout layout) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < layout.getChildCount(); i++) {
            out.append(((TextView) layout.getChildAt(i)).getText()).append('\n');
        }
        return out.toString();
    }

    /** Which action buttons show, by their text. */
    private static String buttons(ApprovalDetailActivity a) {
        // Buttons are checked in a fixed order and joined by single spaces; trim drops the final
        // space, and no visible button gives an empty string.
        StringBuilder out = new StringBuilder();
        for (TextView b : new TextView[] {a.btnPass, a.btnTurn, a.btnBackSpace, a.btnReject, a.btnModify, a.btnHandling, a.btnHandled, a.btnConfirm}) {
            if (b.getVisibility() == View.VISIBLE) {
                out.append(b.getText()).append(' ');
            }
        }
        return out.toString().trim();
    }

    private ApprovalDetailActivity open(long id) throws Exception {
        // The detail is built straight from an intent carrying only the document id, skipping the
        // list, and is returned once its name field has text.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApprovalDetailActivity.class)
                .putExtra("intent_param_document_id", id);
        final ApprovalDetailActivity detail = Robolectric.buildActivity(ApprovalDetailActivity.class, intent).setup().get();
        waitFor(() -> ((TextView) detail.findViewById(R.id.approval_detail_name)).length() > 0);
        return detail;
    }

    @Test
    public void approverTurnsADocumentOverToAColleague() throws Exception {
        startServer();
        MainPagerIndicatorActivity pager = mainPager("admin", "admin123");
        pager.findViewById(R.id.work_approve).performClick();
        ApprovalActivity list = next(pager, ApprovalActivity.class);
        final ListView rows = ((com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView)
                list.findViewById(R.id.approval_list)).getRefreshableView();
        // The first of the two rows is clicked only after both are present.
        waitFor(() -> rows.getAdapter().getCount() == 2);
        rows.performItemClick(null, 0, 0);
        final ApprovalDetailActivity detail = next(list, ApprovalDetailActivity.class);
        waitFor(() -> detail.btnPass.getVisibility() == View.VISIBLE);
        // For the pending approver four actions show, with the pass line visible and the modify
        // line hidden.
        assertEquals("通过 转交 退回 驳回", buttons(detail));
        assertEquals(View.VISIBLE, detail.linePass.getVisibility());
        assertEquals(View.GONE, detail.lineModify.getVisibility());
        assertEquals("金额：1200\n类型：住宿\n事由：客户拜访\n", lines((LinearLayout) detail.findViewById(R.id.approval_detail_form)));
        assertTrue(lines((LinearLayout) detail.findViewById(R.id.approval_detail_flow)).contains("审批  管理员  待处理"));

        detail.btnTurn.performClick();
        final ChooseCharacterActivity choose = next(detail, ChooseCharacterActivity.class);
        // Only one user is offered for the turn-over, and picking it finishes the chooser.
        final ListView users = choose.listView.getRefreshableView();
        waitFor(() -> users.getAdapter().getCount() == 1);
        users.performItemClick(null, 0, 0);
        assertTrue(choose.isFinishing());
        // The chooser's result is handed back to the detail by hand, under the request the detail
        // recorded.
        ShadowActivity.IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
        shadowOf(detail).receiveResult(request.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        waitToast("审批转交");
        // After the turn-over no action is left to the current user, and the flow shows the
        // handling step.
        assertEquals("", buttons(detail));
        assertTrue(lines((LinearLayout) detail.findViewById(R.id.approval_detail_flow)).contains("处理  管理员  审批转交"));
        // The stored flow of document 1 becomes [2].
        assertEquals("[2]", server.getStore().find("approvalDocuments", "id", "1").get("flow").toString());
        // The detail reports RESULT_OK to whatever started it.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    @Test
    public void handlerHandlesAPassedDocumentAndStaleActionsAreRefused() throws Exception {
        startServer();
        mainPager("admin", "admin123");
        // the applicant sees no button while zhang approves; once passed, the handler's turn
        ApprovalDetailActivity applicant = open(2);
        assertEquals("", buttons(applicant));
        assertTrue(lines((LinearLayout) applicant.findViewById(R.id.approval_detail_flow)).contains("抄送： 张三"));
        // Setting the stored state to 2 before the next open gives the handler's turn: only 办理
        // shows, then 办理完成, then nothing, leaving state 6 in the store.
        server.getStore().find("approvalDocuments", "id", "2").addProperty("state", 2);
        final ApprovalDetailActivity handler = open(2);
        assertEquals("办理", buttons(handler));
        handler.btnHandling.performClick();
        waitFor(() -> "办理完成".equals(buttons(handler)));
        handler.btnHandled.performClick();
        waitFor(() -> "".equals(buttons(handler)));
        assertEquals(6, server.getStore().find("approvalDocuments", "id", "2").get("state").getAsInt());

        // document 1 is rejected by someone else while it is open: passing it is refused
        final ApprovalDetailActivity stale = open(1);
        // The state changes after the screen has loaded, so the buttons still offer the old
        // actions; the server refuses the pass with a toast and the buttons stay unchanged.
        server.getStore().find("approvalDocuments", "id", "1").addProperty("state", 4);
        stale.btnPass.performClick();
        waitToast("无权执行此操作");
        assertEquals("通过 转交 退回 驳回", buttons(stale));
    }

    /** The work tab's "+" → 发起审批, and the form of the given type. */
    private static ApprovalFormActivity apply(MainPagerIndicatorActivity pager, int type) throws Exception {
        pager.findViewById(R.id.tv_right_next).performClick();
        // The popup is found as the application's latest popup window, and populateItems builds
        // the menu's rows so item 0 can be clicked.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = (ListView) popup.getContentView().findViewById(R.id.common_pop_list);
        shadowOf(menu).populateItems();
        shadowOf(menu).performItemClick(0);
        ApprovalFormTypeActivity types = next(pager, ApprovalFormTypeActivity.class);
        final ListView list = (ListView) types.findViewById(R.id.approval_form_type_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // type serves as both position and id: 0 opens the leave form and 1 the expense form, as
        // the titles checked below show.
        list.performItemClick(null, type, type);
        return next(types, ApprovalFormActivity.class);
    }

    @Test
    public void applicationsAreSubmittedOnTheirFormsAndFollowTheirFlow() throws Exception {
        startServer();
        MainPagerIndicatorActivity pager = mainPager("admin", "admin123");
        final ApprovalFormActivity leave = apply(pager, 0);
        assertEquals("请假申请", leave.getTopbarTitle().getText().toString());
        // The start date is filled and the kind spinner on the next line is set to its second
        // entry, which the detail later shows as 类型：年假.
        fill(leave, "start", "2030-02-01");
        ((Spinner) leave.getWindow().getDecorView().findViewWithTag("kind")).setSelection(1);
        leave.getTvRightNext().performClick();
        waitToast("事由不能为空");
        // Submitting without a reason is refused with a toast, and the store still holds only its
        // two documents.
        assertEquals(2, server.getStore().table("approvalDocuments").size());
        fill(leave, "reason", "回老家");
        leave.getTvRightNext().performClick();
        waitFor(leave::isFinishing);
        final ApprovalFormActivity expense = apply(pager, 1);
        fill(expense, "amount", "300");
        expense.getTvRightNext().performClick();
        waitFor(expense::isFinishing);

        pager.findViewById(R.id.work_approve).performClick();
        ApprovalActivity list = next(pager, ApprovalActivity.class);
        final ListView rows = ((com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView)
                list.findViewById(R.id.approval_list)).getRefreshableView();
        // Both submissions follow the two existing documents, at positions 2 and 3.
        waitFor(() -> rows.getAdapter().getCount() == 4);
        assertEquals("请假申请", ((TextView) rows.getAdapter().getView(2, null, rows).findViewById(R.id.approval_item_name)).getText().toString());
        assertEquals("费用报销", ((TextView) rows.getAdapter().getView(3, null, rows).findViewById(R.id.approval_item_name)).getText().toString());
        rows.performItemClick(null, 2, 2);
        final ApprovalDetailActivity detail = next(list, ApprovalDetailActivity.class);
        waitFor(() -> ((TextView) detail.findViewById(R.id.approval_detail_name)).length() > 0);
        // The leave detail lists reason, kind, start date and days in that order; days was never
        // filled, so it shows empty.
        assertEquals("事由：回老家\n类型：年假\n开始日期：2030-02-01\n天数：\n", lines((LinearLayout) detail.findViewById(R.id.approval_detail_form)));
        assertTrue(lines((LinearLayout) detail.findViewById(R.id.approval_detail_flow)).contains("请假流程\n申请  管理员  提交"));
        assertTrue(lines((LinearLayout) detail.findViewById(R.id.approval_detail_flow)).contains("审批  张三  待处理"));
    }
}
