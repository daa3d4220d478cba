/*
 * Robolectric tests of the mail list screen, each run against a test server started by startServer
 * and backed by a table store. The tests reach the list through the main pager, a folder or tag in
 * the drawer, or a customer's related info, then act on rows, the search bar, the bottom selection
 * bar and dialogs. They check the result on both sides: rows and titles on screen, and mail fields
 * on the server via mail and waitMail. The static helpers at the end are reused by other test
 * classes, and upgradePrompt is shared by the unpaid-tenant tests.
 */
package com.elvania.crm.activity.mail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.activity.customer.CustomerHomePageActivity;
import com.elvania.crm.activity.customer.RelatedInfoActivity;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.model.mail.MailBox;
import com.elvania.crm.data.model.mail.MailSlidingInfo;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.customer.ListDialog;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.JsonObject;
import com.isales.saas.crm.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MailListTest extends MailTestSupport {

    @Test
    public void pullLoadsTheInboxPageByPageAndTheCacheShowsItLater() throws Exception {
        startServer();
        // The sample data already holds 3 inbox mails, so with these 22 the inbox has 25: a first
        // page of 20 and a last page of 5.
        for (int i = 0; i < 22; i++) {
            JsonObject m = new JsonObject();
            m.addProperty("dataId", 100 + i);
            m.addProperty("ownerId", 1);
            m.addProperty("folderId", 1);
            m.addProperty("subject", "old " + i);
            // The sentDateTime values fall as i grows, so "old 21" is the oldest mail and ends up
            // last, at index 24.
            m.addProperty("sentDateTime", 1700000000000L - i);
            server.getStore().table("mails").add(m);
        }
        MainPagerIndicatorActivity pager = mainPager("admin", "admin123");
        MailListActivity activity = open(pager);
        assertEquals("收件箱", ((TextView) activity.findViewById(R.id.topbar_title)).getText().toString());
        pull(activity, true);
        waitRows(activity, 20);
        // The sample mails are newer than the seeded ones, so a sample subject comes first.
        assertEquals("季度报价单", subject(activity, 0));
        PullToRefreshListView view = activity.findViewById(R.id.mail_list2);
        // BOTH means a pull up can still fetch another page; once the last page of 5 arrives, the
        // mode drops to PULL_FROM_START, as the test checks after the second pull.
        assertEquals(PullToRefreshBase.Mode.BOTH, view.getMode());
        pull(activity, false);
        waitRows(activity, 25);
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, view.getMode());
        // Leaving finishes the activity, and reopening from the same pager must show all 25 rows
        // without a pull, so this rests on the list cache.
        activity.findViewById(R.id.tv_left).performClick();
        assertTrue(activity.isFinishing());

        MailListActivity again = open(pager);
        waitRows(again, 25);
        assertEquals("old 21", subject(again, 24));
        // the cached folder is searched, and a pull up (after the search) adds the next page to it
        again.findViewById(R.id.ll_search).performClick();
        ((EditText) again.findViewById(R.id.xSearch)).setText("old 2");
        // "old 2" matches "old 2", "old 20" and "old 21", hence 3 rows.
        assertEquals(3, list(again).getAdapter().getCount());
        again.findViewById(R.id.btn_cancel).performClick();
        pull(again, false);
        PullToRefreshListView more = again.findViewById(R.id.mail_list2);
        waitFor(() -> more.getMode() == PullToRefreshBase.Mode.PULL_FROM_START);
        // The count stays at 25 after the extra page, so adding it to the cache must not add
        // duplicate rows.
        assertEquals(25, list(again).getAdapter().getCount());
    }

    @Test
    public void anUnreachableServerShowsTheRetryViewWhoseTapLoads() throws Exception {
        startServer();
        MailListActivity activity = open();
        // Port 1 refuses the connection, so the pull fails and the empty view shows its retry
        // text.
        Config.setBaseUrl("http://127.0.0.1:1");
        pull(activity, true);
        final BaseEmptyView empty = ((PullToRefreshListView) activity.findViewById(R.id.mail_list2)).getEmptyView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "请求失败，请稍后重试".equals(empty.getText().toString());
            }
        });
        // The real address is restored before the tap, so the retry reaches the server and loads
        // the 3 inbox rows.
        Config.setBaseUrl(server.getBaseUrl());
        empty.performClick();
        waitRows(activity, 3);
    }

    @Test
    public void theDrawerCountsUnreadMailsAndSwitchesFoldersAndTags() throws Exception {
        startServer();
        MailListActivity activity = open();
        ExpandableListAdapter groups = drawer(activity).getExpandableListAdapter();
        // Group 0 of the drawer carries the unread count of its folder, 2 in the sample data.
        assertEquals(2, ((MailSlidingInfo) groups.getGroup(0)).getUnReadCount());
        // Child 0 of group 7 is a custom mailbox whose own unread count is 1.
        MailBox box = (MailBox) groups.getChild(7, 0);
        assertEquals("项目归档", box.getMailboxname());
        assertEquals(1, box.getUnreadCount());

        folder(activity, 2);
        assertEquals("草稿箱", text(activity, R.id.topbar_title));
        pull(activity, true);
        waitRows(activity, 1);
        assertEquals("未完成的草稿", subject(activity, 0));
        row(activity, 0).findViewById(R.id.mail_item_delete).performClick();
        confirm(true);
        // waitMail with a null value waits until mail 4 is gone from the server, after which the
        // drafts list is empty.
        waitMail(4, "dataId", null);
        waitRows(activity, 0);

        ExpandableListView list = drawer(activity);
        // The tag row is reached through the adapter's child view, because group 8 is not expanded
        // on screen; the click switches the list to that tag.
        list.getExpandableListAdapter().getChildView(8, 0, true, null, list).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("重要客户", text(activity, R.id.topbar_title));
        pull(activity, true);
        waitRows(activity, 1);
        assertEquals("合同草案", subject(activity, 0));
    }

    @Test
    public void searchFiltersTheLoadedMailsUntilCancelled() throws Exception {
        startServer();
        MailListActivity activity = inbox();
        activity.findViewById(R.id.ll_search).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mail_list_search).getVisibility());
        ((EditText) activity.findViewById(R.id.xSearch)).setText("REP");
        waitRows(activity, 1);
        assertEquals("Weekly report", subject(activity, 0));
        ((EditText) activity.findViewById(R.id.xSearch)).setText("lilei");
        // "lilei" appears in no subject, only in the sender address of 季度报价单, so the search also
        // looks at senders.
        assertEquals("季度报价单", subject(activity, 0));
        activity.findViewById(R.id.btn_cancel).performClick();
        waitRows(activity, 3);
        assertEquals(View.GONE, activity.findViewById(R.id.mail_list_search).getVisibility());
    }

    @Test
    public void aMailAskingForAReceiptAsksFirstThenOpensThePreview() throws Exception {
        startServer();
        MailListActivity activity = inbox();
        row(activity, 0).performClick();
        // The receipt dialog's message begins with the address that asked for the receipt.
        assertTrue(((TextView) dialog(ConfirmDialog.class).findViewById(R.id.tv_confirm_message)).getText().toString()
                .startsWith("lilei@example.com"));
        confirm(true);
        Intent preview = started(activity);
        // Confirming marks mail 1's receipt as "sent" on the server before the preview opens with
        // that mail's dataId.
        assertEquals("sent", mail(1).get("receipt").getAsString());
        assertEquals(1L, preview.getLongExtra("dataId", 0));
        MailPreviewActivity screen = Robolectric.buildActivity(MailPreviewActivity.class, preview).setup().get();
        assertEquals("季度报价单", text(screen, R.id.mail_preview_subject));

        // asked again (the cache still says so): the server refuses, and the preview opens all the same
        row(activity, 0).performClick();
        confirm(false);
        assertEquals(MailPreviewActivity.class.getName(), started(activity).getComponent().getClassName());
        assertTrue(mail(1).has("receipt"));
    }

    @Test
    public void selectedMailsGoToTheDeletedBox() throws Exception {
        startServer();
        MailListActivity activity = inbox();
        // A long press starts selection mode, showing the bottom action bar and the count in the
        // left top-bar slot.
        row(activity, 1).performLongClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.common_bottom_action).getVisibility());
        assertEquals("已选择1封", text(activity, R.id.tv_left));
        activity.findViewById(R.id.ll_common_bottom_delete).performClick();
        // Option 0 of the delete list, once confirmed, moves the mail to folder 5 and drops it
        // from the list, leaving 2 of 3 rows.
        choose(0);
        confirm(true);
        waitMail(2, "folderId", "5");
        waitRows(activity, 2);
        waitFor(() -> activity.findViewById(R.id.common_bottom_action).getVisibility() == View.GONE);
    }

    @Test
    public void aDeleteTheServerRefusesEndsTheSelectionAllTheSame() throws Exception {
        startServer();
        MailListActivity activity = inbox();
        row(activity, 1).performLongClick();
        // With mail 2 removed from the server, the delete request fails, yet selection mode must
        // still end and the title return.
        server.getStore().delete("mails", "dataId", "2");
        activity.findViewById(R.id.ll_common_bottom_delete).performClick();
        choose(0);
        confirm(true);
        waitFor(() -> activity.findViewById(R.id.common_bottom_action).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.topbar_title).getVisibility());
    }

    @Test
    public void withoutTheDeletePrivilegeNothingIsDeleted() throws Exception {
        // Dropping "Email.delete" from the sample privileges turns the delete into a toast; the
        // replace needs that exact text and spacing, or nothing is removed and the test no longer
        // covers the case.
        startServer(sampleText().replace("\"Email.delete\", ", ""));
        MailListActivity activity = inbox();
        row(activity, 1).performLongClick();
        activity.findViewById(R.id.ll_common_bottom_delete).performClick();
        choose(0);
        ShadowLooper.idleMainLooper();
        assertEquals("没有删除权限", ShadowToast.getTextOfLatestToast());
        // The mail stays in folder 1, so no request moved it.
        assertEquals(1, mail(2).get("folderId").getAsLong());
    }

    @Test
    public void backEndsTheSelectionBeforeLeaving() throws Exception {
        startServer();
        MailListActivity activity = inbox();
        row(activity, 0).performLongClick();
        // The first back press only clears the selection and hides the bottom bar; the second one
        // finishes the screen.
        activity.onBackPressed();
        assertTrue(fragment(activity).isSelectNull());
        assertEquals(View.GONE, activity.findViewById(R.id.common_bottom_action).getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRowMenuActsOnItsRowAloneAndTheNextTapStartsAfresh() throws Exception {
        startServer();
        MailListActivity activity = inbox();
        row(activity, 0).findViewById(R.id.mail_item_delete).performClick();
        dialog(ListDialog.class).dismiss();
        // Even though row 0's delete menu was opened first, a long press on row 1 reports 1
        // selected mail, so the row menu left no selection behind.
        row(activity, 1).performLongClick();
        assertEquals("已选择1封", text(activity, R.id.tv_left));
        activity.onBackPressed();
        // Option 1 of the more menu opens the compose screen.
        row(activity, 2).findViewById(R.id.mail_item_more).performClick();
        choose(1);
        assertEquals(MailSendActivity.class.getName(), started(activity).getComponent().getClassName());
        // After the back press ended selection mode, a plain tap opens the preview instead of
        // toggling a selection.
        row(activity, 1).performClick();
        assertEquals(MailPreviewActivity.class.getName(), started(activity).getComponent().getClassName());
    }

    @Test
    public void selectedMailsMoveToTheChosenFolder() throws Exception {
        startServer();
        MailListActivity activity = inbox();
        drawer(activity);
        row(activity, 2).performLongClick();
        activity.findViewById(R.id.ll_common_bottom_moveto).performClick();
        Intent request = started(activity);
        // Row 2 holds the mail with dataId 3, which is what the move screen receives as
        // moveDataIds.
        assertEquals("3", request.getStringExtra("moveDataIds"));
        MoveMailActivity move = Robolectric.buildActivity(MoveMailActivity.class, request).setup().get();
        ListView folders = move.findViewById(R.id.move_mail_list);
        assertEquals(2, folders.getCount());
        // Position 1 of the 2 listed folders is the one with id 101, which waitMail checks below.
        folders.performItemClick(null, 1, 1);
        assertTrue(move.isFinishing());
        // Activities built separately by Robolectric don't pass results to each other, so the move
        // screen's result is delivered to the list by hand.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(move).getResultIntent());
        waitMail(3, "folderId", "101");
        waitRows(activity, 2);
        assertEquals(2, list(activity).getCount());
    }

    @Test
    public void selectedMailsAreMarkedRead() throws Exception {
        startServer();
        MailListActivity activity = inbox();
        row(activity, 0).performLongClick();
        activity.findViewById(R.id.ll_common_bottom_more).performClick();
        // Option 1 of the more menu marks the selected mails read; the row's unread dot then
        // becomes INVISIBLE rather than GONE.
        choose(1);
        waitMail(1, "read", "true");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment(activity).isSelectNull();
            }
        });
        assertEquals(View.INVISIBLE, row(activity, 0).findViewById(R.id.mail_item_unread).getVisibility());
    }

    @Test
    public void aRedFlagPutsTheMailInTheRedFlagFolder() throws Exception {
        startServer();
        MailListActivity activity = inbox();
        row(activity, 0).performLongClick();
        activity.findViewById(R.id.ll_common_bottom_more).performClick();
        // Option 2 of the more menu sets flag 1, which also puts the mail into the red-flag
        // folder, drawer entry 1.
        choose(2);
        waitMail(1, "flag", "1");
        waitToast("邮件状态更新成功");
        folder(activity, 1);
        assertEquals("红旗", text(activity, R.id.topbar_title));
        // The red-flag folder then holds 2 mails, the newly flagged one first.
        waitRows(activity, 2);
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.mail_item_flag).getVisibility());
    }

    @Test
    public void anotherEmployeesMailboxIsAPaidFunction() throws Exception {
        startServer();
        MailListActivity activity = open();
        activity.findViewById(R.id.tv_common_bottom_user).performClick();
        // Option 1 of the user picker switches the list to another employee, shown as "查看：张三".
        choose(1);
        assertEquals("查看：张三", text(activity, R.id.tv_common_bottom_user));
        pull(activity, true);
        upgradePrompt();
        // An unpaid tenant gets only the upgrade prompt, so the adapter may be missing or empty,
        // and both count as 0 rows.
        assertEquals(0, list(activity).getAdapter() == null ? 0 : list(activity).getAdapter().getCount());
    }

    @Test
    public void aPaidTenantsManagerReadsAnotherEmployeesMailbox() throws Exception {
        startServer(paid());
        MailListActivity activity = open();
        activity.findViewById(R.id.tv_common_bottom_user).performClick();
        choose(1);
        pull(activity, true);
        waitRows(activity, 1);
        assertEquals("张三的客户邮件", subject(activity, 0));
    }

    /** Waits for FunctionUpgradeTask's prompt with the server's message. */
    static void upgradePrompt() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog())
                        .getMessage().toString().contains("付费功能");
            }
        });
    }

    /**
     * Flips the tenant to paid; the replace needs the sample's exact "\"paid\": false" spacing, or
     * the text is returned unchanged.
     */
    static String paid() throws Exception {
        return sampleText().replace("\"paid\": false", "\"paid\": true");
    }

    /** Sales tab, the customer list, 示例客户's home page, then the mail row of its related info. */
    static Activity customerMail() throws Exception {
        return customerMail(mainPager("admin", "admin123"));
    }

    /**
     * Takes a pager so a test can come back to the inbox through the same main screen.
     */
    static Activity customerMail(MainPagerIndicatorActivity pager) throws Exception {
        CustomerHomePageActivity home = customerHome(pager);
        ListView related = ((PullToRefreshListView) home.findViewById(R.id.relatedinfo_list)).getRefreshableView();
        // task, then mail
        related.performItemClick(null, related.getHeaderViewsCount() + 1, 0);
        return next(home, RelatedInfoActivity.class);
    }

    @Test
    public void aCustomersMailsLoadForAPaidTenant() throws Exception {
        startServer(paid());
        Activity activity = customerMail();
        waitRows(activity, 2);
        // Row 1 is a mail the customer shares with the 重要客户 tag, and the bottom mail bar is hidden
        // for a customer's list.
        assertEquals("合同草案", subject(activity, 1));
        assertEquals("邮件", text(activity, R.id.topbar_title));
        assertEquals(View.GONE, activity.findViewById(R.id.mail_center_bottom).getVisibility());
    }

    @Test
    public void aCustomersMailsLeaveTheUsersInboxCacheAlone() throws Exception {
        startServer(paid());
        MainPagerIndicatorActivity pager = mainPager("admin", "admin123");
        MailListActivity inbox = open(pager);
        pull(inbox, true);
        waitRows(inbox, 3);
        // The customer's 2 mails must not replace the inbox cache: reopening the inbox from the
        // same pager still shows its 3 rows.
        waitRows(customerMail(pager), 2);
        waitRows(open(pager), 3);
    }

    @Test
    public void aCustomersMailsAreRefusedToAnUnpaidTenant() throws Exception {
        startServer();
        Activity activity = customerMail();
        upgradePrompt();
        // Without a paid tenant, the customer's mail list ends at the upgrade prompt with no rows.
        assertEquals(0, list(activity).getAdapter() == null ? 0 : list(activity).getAdapter().getCount());
    }
}
