/*
 * Robolectric tests that drive the IM features end to end against the local test server. Each test
 * logs in with sample data and feeds CRM notifications through the IM client's
 * receiveCustomNotification via deliver. It then checks the status-bar entry, the rows stored in
 * the local notification table, the message tab's swipe rows, and the intents started from the
 * notification lists, chat, team and search screens. freshIm replaces the IM client state, the
 * emoji index and the notification-manager singleton before every test, so no stored notification
 * or recent emoji carries over between tests. The helpers stack up: messageTab opens and resumes
 * the tab, rowOf finds a row by name, part picks its content or action half, and openSystemRow
 * taps into the module's CustomNotificationActivity.
 */
package com.elvania.crm.activity.im;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvania.crm.AppTestSupport;
import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.activity.approval.ApprovalDetailActivity;
import com.elvania.crm.activity.customer.CustomerHomePageActivity2;
import com.elvania.crm.activity.dynamic.DynamicDetailActivity;
import com.elvania.crm.activity.mail.MailPreviewActivity;
import com.elvania.crm.activity.task.TaskDetailActivity;
import com.elvania.crm.data.model.Department;
import com.elvania.crm.data.model.mail.MailItem;
import com.elvania.crm.data.model.mail.MailUnreadCount;
import com.elvania.crm.fragment.MessageFragment;
import com.elvania.crm.service.BaseDataUpdateService;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.dao.DepartmentDaoImpl;
import com.elvania.crm.storage.dao.EmployeeDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.EmojiUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.isales.saas.crm.R;
import com.netease.helper.CustomNotificationDaoImpl;
import com.netease.helper.CustomNotificationManager;
import com.netease.helper.IMManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.notification.CustomNotification;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The IM jobs: notifications as the IM cloud delivers them, the message tab, chat, team and search screens. */
public class ImJobsTest extends AppTestSupport {

    /**
     * The main pager opened by login(edition). It stays null until a test calls login, so
     * messageTab and openSystemRow must only be used after that.
     */
    private MainPagerIndicatorActivity pager;

    /** A fresh IM cloud and notification manager, as in a newly started app. */
    @Before
    public void freshIm() throws Exception {
        NIMClient.reset();
        IMManager.init();
        EmojiUtils.INDEX.clear();
        // The manager's no-argument constructor is reached through reflection, with setAccessible,
        // so that a brand-new instance can be built for each test.
        Constructor<CustomNotificationManager> create = CustomNotificationManager.class.getDeclaredConstructor();
        create.setAccessible(true);
        // The instance is held in a static field of the nested class named here. setting it with a
        // null target writes that static field, so the next lookup through the holder sees the new
        // manager and not the previous test's.
        Field holder = Class.forName(CustomNotificationManager.class.getName() + "$CustomNotificationManagerHelpre")
                .getDeclaredField("customNotificationManager");
        holder.setAccessible(true);
        holder.set(null, create.newInstance());
    }

    /** The sample data with the admin's privileges, a notification held for it and one of its mails. */
    private void login() throws Exception {
        login("standard");
    }

    /** As {@link #login()}, the tenant on the given edition ("experience": the demo mode). */
    private void login(String edition) throws Exception {
        // Works on the parsed sample data before the server starts, so every change below is
        // already in the server's store when the app first asks for it.
        JsonObject data = sampleData();
        data.getAsJsonArray("tenants").get(0).getAsJsonObject().addProperty("edition", edition);
        JsonArray privileges = data.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("privileges");
        // Grants Customer.detail on top of the sample user's privileges. The customer_pool test
        // relies on it to open the customer page, while the leads and contract rows, which get no
        // extra grant, end in a toast.
        privileges.add("Customer.detail");
        // Seeds the server with notification n1 for account "1". The mail-delete test checks that
        // this same id is gone from the store afterwards.
        data.add("imNotifications", new JsonParser().parse("[{\"id\": \"n1\", \"accountId\": \"1\", \"messageType\": \"email\"}]"));
        // Mail 501 is owned by user 1 and needs a receipt. It is the record whose "receipt" field
        // the receipt test expects to be set to "sent".
        data.add("mails", new JsonParser().parse("[{\"dataId\": 501, \"ownerId\": 1, \"subject\": \"报价单\", \"needReceipt\": true}]"));
        startServer(data.toString());
        pager = mainPager("admin", "admin123");
    }

    /** A CRM notification as the IM cloud hands it to the app. */
    private static void deliver(String module, String dataId, String content) {
        // The payload is built by string concatenation. module and dataId are quoted without
        // escaping, so they must not contain quotes, and content is inserted as-is, so it must
        // already be valid JSON, either an object or an array. For example, deliver("feedback",
        // "f1", "{\"msg\": \"x\"}") sends {"module": "feedback", "dataId": "f1", "content":
        // {"msg": "x"}} from sender "crm", stamped with the current time.
        NIMClient.getService(MsgService.class).receiveCustomNotification(new com.netease.nimlib.sdk.msg.model.CustomNotification(
                "crm", System.currentTimeMillis(), "{\"module\": \"" + module + "\", \"dataId\": \"" + dataId + "\", \"content\": " + content + "}"));
    }

    private static Notification statusBar(int id) {
        NotificationManager manager = (NotificationManager) MainApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null when nothing is posted under that id. The tests use this to check that an
        // entry was cleared or was never posted.
        return shadowOf(manager).getNotification(id);
    }

    private ListView messageTab() {
        ((ViewGroup) pager.findViewById(R.id.main_tab_bar)).getChildAt(1).performClick();
        // Lets the tab switch's fragment work run on the main looper before the fragments are
        // listed.
        ShadowLooper.idleMainLooper();
        for (Fragment f : pager.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageFragment) {
                // onResume is called directly so the fragment reloads its list. Every call
                // therefore shows the current state, which is why tests call messageTab again
                // after deleting or delivering.
                f.onResume();
                return (ListView) f.getView().findViewById(R.id.recent_list);
            }
        }
        throw new AssertionError("no message tab");
    }

    /** The content (0) or action (1) part of a swipe row. */
    private static View part(ListView list, int row, int part) {
        // A fresh row view is built each time, with no recycled view. A caller that wants to see
        // state after a change must call part again, not reuse an older view.
        View view = list.getAdapter().getView(row, null, list);
        // The row's first child holds the two halves of the swipe row: index 0 is the content part
        // and index 1 is the action buttons.
        return ((ViewGroup) ((ViewGroup) view).getChildAt(0)).getChildAt(part);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(text(part(list, i, 0), R.id.conversation_name))) {
                return i;
            }
        }
        // -1 means no row has that name. Tests assert it for hidden rows, and passing it on to
        // part would fail in getView.
        return -1;
    }

    private CustomNotificationActivity openSystemRow(String name) {
        ListView list = messageTab();
        part(list, rowOf(list, name), 0).performClick();
        return next(pager, CustomNotificationActivity.class);
    }

    private static ListView notificationList(Activity activity) {
        return (ListView) activity.findViewById(R.id.notification_list);
    }

    private static void confirm() {
        // Works only right after an action that opened a confirm dialog, because it clicks OK on
        // whichever dialog was shown last.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
    }

    private static int unread(CustomNotification.Type type) {
        int unread = 0;
        for (CustomNotification row : CustomNotificationDaoImpl.getInstance().queryByTypes(DataUtils.getUserId(),
                Collections.singletonList(type))) {
            // Counts only rows not marked read, so it returns 0 both when the rows were marked
            // read and when there are none.
            unread += row.isRead() ? 0 : 1;
        }
        return unread;
    }

    private static void addEmployee(long id, String name) {
        // The employee id is used as both id and userId, and the dataId gets the prefix "u". For
        // example, addEmployee(9, "x") sends dataId "u9" with content {"id": 9, "userId": 9,
        // "displayName": "x"}.
        deliver("user_add", "u" + id, "{\"id\": " + id + ", \"userId\": " + id + ", \"displayName\": \"" + name + "\"}");
    }

    @Test
    public void moduleNotificationShowsInStatusBarIsStoredAndItsTapOpensTheListAndTarget() throws Exception {
        login();
        deliver("customer_pool", "c1", "{\"msg\": \"客户A被退回公海\", \"msgInfo\": \"客户A已退回公海\", \"custId\": 7, \"custName\": \"客户A\"}");

        Notification alert = statusBar(70005);
        // The status-bar text comes from the payload's msg. The message-tab row below shows
        // msgInfo as its signature instead.
        assertEquals("客户A被退回公海", alert.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, CustomNotificationDaoImpl.getInstance().queryByTypes(DataUtils.getUserId(),
                Collections.singletonList(CustomNotification.Type.customer_pool)).size());
        ListView list = messageTab();
        View row = part(list, rowOf(list, "客户提醒"), 0);
        assertEquals("1", text(row, R.id.conversation_unread_number));
        assertEquals("客户A已退回公海", text(row, R.id.conversation_signature));

        // The status-bar tap opens the main pager with the module, which opens the module's list.
        Intent tap = shadowOf(alert.contentIntent).getSavedIntent();
        // Rebuilding the main pager from the intent saved in the alert's contentIntent stands in
        // for the user tapping the status-bar entry.
        MainPagerIndicatorActivity opened = Robolectric.buildActivity(MainPagerIndicatorActivity.class, tap).setup().get();
        CustomNotificationActivity notifications = next(opened, CustomNotificationActivity.class);
        assertNull("opening the list clears the status bar", statusBar(70005));
        assertEquals(0, unread(CustomNotification.Type.customer_pool));
        View item = part(notificationList(notifications), 0, 0);
        assertEquals("客户A已退回公海", text(item, R.id.tv_title));
        assertEquals("客户A", text(item, R.id.tv_value));
        item.performClick();
        Intent target = shadowOf(notifications).getNextStartedActivity();
        assertEquals(CustomerHomePageActivity2.class.getName(), target.getComponent().getClassName());
        // The JSON carried custId as the number 7, but the target receives it as the string extra
        // "7".
        assertEquals("7", target.getStringExtra("custId"));
    }

    @Test
    public void withoutPrivilegeTheTargetStaysClosed() throws Exception {
        login();
        deliver("leads", "l1", "{\"msg\": \"新线索\", \"msgInfo\": \"新线索：示例\", \"leadsId\": 3, \"leadsName\": \"示例\"}");
        // login grants Customer.detail only, so tapping the lead row starts nothing and shows the
        // no-permission toast instead.
        CustomNotificationActivity notifications = openSystemRow("线索提醒");
        part(notificationList(notifications), 0, 0).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(notifications).getNextStartedActivity());
        assertEquals("没有查看详情的权限", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the only row of the module's list and returns what it started. */
    private Intent tapOnlyRow(String systemRow) {
        // Each call opens the module's list from the message tab again. The result is null when
        // the tap started nothing.
        CustomNotificationActivity notifications = openSystemRow(systemRow);
        part(notificationList(notifications), 0, 0).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(notifications).getNextStartedActivity();
    }

    @Test
    public void eachModuleRowOpensItsTarget() throws Exception {
        login();
        // documentId is 0, so the approval screen gets orderId 21 as its document id, and
        // operateState 1 is passed on as the status extra.
        deliver("examine", "e1", "{\"msg\": \"报销单待审批\", \"operateState\": 1, \"documentId\": 0, \"orderId\": 21}");
        Intent approval = tapOnlyRow("审批提醒");
        assertEquals(ApprovalDetailActivity.class.getName(), approval.getComponent().getClassName());
        assertEquals("no document: the order", 21L, approval.getLongExtra("intent_param_document_id", 0));
        assertEquals(1, approval.getIntExtra("intent_param_status", 0));

        deliver("workreport", "w1", "{\"id\": 31, \"operId\": 1, \"reportType\": \"day\", \"type\": \"reader\"}");
        assertEquals(31L, tapOnlyRow("工作报告").getLongExtra("id", 0));
        deliver("scheduled", "s1", "{\"id\": 4, \"operator\": 1, \"category\": \"finish\", \"name\": \"回访\"}");
        Intent task = tapOnlyRow("任务提醒");
        assertEquals(TaskDetailActivity.class.getName(), task.getComponent().getClassName());
        assertEquals(4L, task.getLongExtra("id", 0));

        // Contract notifications get a status-bar entry, but tapping their row only shows the
        // no_privileges toast and starts no activity.
        deliver("contractRemitNotify", "k1", "{\"msg\": \"合同回款提醒\", \"msgInfo\": \"合同即将回款\", \"flag\": \"2\", \"constId\": 8}");
        assertNotNull("every contract kind shares one status-bar entry", statusBar(70009));
        assertNull(tapOnlyRow("合同提醒"));
        assertEquals(MainApplication.getInstance().getString(R.string.no_privileges), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mailNotificationAsksForTheReadReceiptSendsItAndOpensTheMail() throws Exception {
        login();
        // Mail notifications carry a JSON array of mails rather than an object. Here the mail is
        // not yet stored on the device and the title counts one new mail. In the delete test, the
        // same mail already stored locally gives a count of 0.
        deliver("email", "n1", "[{\"dataId\": 501, \"folderId\": 1, \"needReceipt\": true, \"subject\": \"报价单\", \"sender\": \"李雷\"}]");
        assertEquals("您有1封新邮件", statusBar(70000).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        final CustomNotificationActivity notifications = openSystemRow("邮件提醒");
        View item = part(notificationList(notifications), 0, 0);
        assertEquals("邮件主题：报价单", text(item, R.id.tv_title));
        item.performClick();
        // Answers the read-receipt prompt. The mail opens only after the receipt request finishes,
        // so the next line polls until an activity has been started.
        confirm();
        waitFor(() -> shadowOf(notifications).peekNextStartedActivity() != null);
        Intent mail = shadowOf(notifications).getNextStartedActivity();
        assertEquals(MailPreviewActivity.class.getName(), mail.getComponent().getClassName());
        assertEquals(501L, mail.getLongExtra("dataId", 0));
        assertEquals("sent", server.getStore().find("mails", "dataId", "501").get("receipt").getAsString());
    }

    @Test
    public void deletingAMailNotificationDeletesItOnTheServerAndTheMailOnTheDevice() throws Exception {
        login();
        // Puts mail 501 into the local mail table first, so the delete can be seen as countOf
        // dropping to 0.
        DBHelper.getInstance().getDao(MailItem.class).executeRaw("INSERT INTO mail_item (dataId, accountId, mmktEmailId) VALUES (501, '1', 501)");
        deliver("email", "n1", "[{\"dataId\": 501, \"folderId\": 1, \"subject\": \"报价单\", \"sender\": \"李雷\"}]");
        assertEquals("您有0封新邮件", statusBar(70000).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        final ListView list = notificationList(openSystemRow("邮件提醒"));
        // Index 1 is the action half of the swipe row, and action_2 is its delete button, which
        // asks for confirmation.
        part(list, 0, 1).findViewById(R.id.action_2).performClick();
        confirm();
        // The delete completes asynchronously, so the test polls until the adapter is empty before
        // checking the server and the database.
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertTrue(server.getStore().where("imNotifications", "id", "n1").isEmpty());
        assertEquals(0, DBHelper.getInstance().getDao(MailItem.class).countOf());
        assertEquals("reopened, the list does not bring it back", -1, rowOf(messageTab(), "邮件提醒"));
        assertFalse("the progress dialog is gone", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void inExperienceModeTheDeleteLeavesNoProgressDialog() throws Exception {
        login("experience");
        deliver("email", "n1", "[{\"dataId\": 501, \"folderId\": 1, \"subject\": \"报价单\", \"sender\": \"李雷\"}]");
        part(notificationList(openSystemRow("邮件提醒")), 0, 1).findViewById(R.id.action_2).performClick();
        confirm();
        // Checked straight after confirm, with no waiting. In experience mode no progress dialog
        // may stay open even for a moment.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static int readSpot(ListView list, int row) {
        // Returns the visibility of the row's unread dot. The tests wait for VISIBLE because the
        // read state is loaded after the list is first shown.
        return part(list, row, 0).findViewById(R.id.tv_read_spot).getVisibility();
    }

    @Test
    public void listsMarkTheUnreadMailsAndReportsAndAnUnreadMailsDeleteCountsDown() throws Exception {
        login();
        // Seeds an unread total of 5 for owner 1 and account "1". Deleting the one unread mail
        // must bring it down to 4 (5 − 1).
        DBHelper.getInstance().getDao(MailUnreadCount.class).executeRaw(
                "INSERT INTO mail_unread_count (ownerId, accountId, totalCount, unreadReplyCount) VALUES (1, '1', 5, 2)");
        deliver("email", "n1", "[{\"dataId\": 501, \"folderId\": 1, \"subject\": \"报价单\", \"sender\": \"李雷\"}]");
        final ListView mails = notificationList(openSystemRow("邮件提醒"));
        waitFor(() -> readSpot(mails, 0) == View.VISIBLE);
        part(mails, 0, 1).findViewById(R.id.action_2).performClick();
        confirm();
        waitFor(() -> mails.getAdapter().getCount() == 0);
        assertEquals(4, DBHelper.getInstance().getDao(MailUnreadCount.class).queryForAll().get(0).getTotalCount());

        // A report from another operator (operId 2) must also show the unread dot in the
        // work-report list.
        deliver("workreport", "w1", "{\"id\": 1, \"operId\": 2, \"reportType\": \"day\", \"type\": \"reader\"}");
        final ListView reports = notificationList(openSystemRow("工作报告"));
        waitFor(() -> readSpot(reports, 0) == View.VISIBLE);
    }

    @Test
    public void reportRemindersShowInTheReportListAndFeedbackShowsItsText() throws Exception {
        login();
        deliver("workreportTips", "t1", "{\"id\": 1, \"type\": \"reader\", \"title\": \"请提交日报\", \"subTitle\": \"今日未提交\"}");
        // Report reminders get no message-tab row of their own. They appear inside the work-report
        // list, with their own subtitle view.
        assertEquals(-1, rowOf(messageTab(), "汇报提醒"));
        View tips = part(notificationList(openSystemRow("工作报告")), 0, 0);
        assertEquals("请提交日报", text(tips, R.id.tv_title));
        assertEquals("今日未提交", text(tips, R.id.work_report_tips_tv_subtitle));
        deliver("feedback", "f1", "{\"msg\": \"您的反馈已处理\"}");
        assertEquals("您的反馈已处理", text(part(notificationList(openSystemRow("意见反馈")), 0, 0), R.id.tv_title));
    }

    @Test
    public void addressBookNotificationsUpdateTheLocalDatabase() throws Exception {
        login();
        addEmployee(9, "新同事");
        assertEquals("新同事", EmployeeDaoImpl.getInstance().getEmployee("9").getDisplayName());
        boolean told = false;
        // Scans every broadcast sent so far, and the |= keeps any match. The check passes if at
        // least one broadcast carried the base-data update action.
        for (Intent broadcast : shadowOf(MainApplication.getInstance()).getBroadcastIntents()) {
            told |= BaseDataUpdateService.ACTION_BASE_DATA_UPDATE.equals(broadcast.getAction());
        }
        assertTrue("the screens are told", told);
        // The name query matches part of the name, so "同事" finds the new employee. It stops
        // matching once user_disabled lists that id.
        assertEquals(1, EmployeeDaoImpl.getInstance().queryByName("同事").size());
        deliver("user_disabled", "u9", "{\"userIds\": [9]}");
        assertTrue(EmployeeDaoImpl.getInstance().queryByName("同事").isEmpty());

        deliver("dept_add", "d5", "{\"id\": 5, \"name\": \"市场部\"}");
        assertEquals("市场部", ((DepartmentDaoImpl) DBHelper.getInstance().getDao(Department.class)).queryForId(5L).getName());
        deliver("dept_remove", "d5", "{\"id\": 5}");
        assertNull(((DepartmentDaoImpl) DBHelper.getInstance().getDao(Department.class)).queryForId(5L));
        // None of the address-book notifications may post a status-bar entry.
        assertEquals(0, shadowOf((NotificationManager) MainApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void taskNotificationNamingAnUnknownColleagueRefetchesTheAddressBook() throws Exception {
        login();
        // Operator 77 is not in the local address book. The alert text falls back to the raw id
        // "77", and the app starts BaseDataUpdateService to refetch the address book.
        deliver("scheduled", "s1", "{\"id\": 4, \"operator\": 77, \"category\": \"delegate\", \"name\": \"回访\"}");
        assertEquals("77委派给您任务：回访", statusBar(70002).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent service = shadowOf(MainApplication.getInstance()).getNextStartedService();
        assertEquals(BaseDataUpdateService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void relatedToMeFeedShowsDynamicNotificationsAndOpensTheDynamic() throws Exception {
        login();
        deliver("alter_like", "a1", "{\"fromName\": \"张三\", \"title\": \"周报\", \"dynamicId\": 88}");
        // Dynamic notifications (likes and the like) post nothing to the status bar and are shown
        // only in the feed.
        assertEquals("dynamic notifications stay out of the status bar", 0, shadowOf((NotificationManager)
                MainApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).size());
        CustomNotificationActivity feed = openSystemRow("与我相关");
        ListView list = notificationList(feed);
        assertEquals("张三赞了您的动态", text(list.getAdapter().getView(0, null, list), R.id.tv_headline));
        // This feed opens through the list's item click, not through a click on a swipe row's
        // content part as in the module lists.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent dynamic = shadowOf(feed).getNextStartedActivity();
        assertEquals(DynamicDetailActivity.class.getName(), dynamic.getComponent().getClassName());
        assertEquals(88L, dynamic.getLongExtra("dynamicId", 0));
    }

    private static void dragBadgeAway(View row) {
        View badge = row.findViewById(R.id.conversation_unread_number);
        long now = SystemClock.uptimeMillis();
        // Both events share one timestamp and no move events come between them. Lifting at (600,
        // 600), far from where the touch went down at (0, 0), counts as dragging the badge off.
        badge.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        badge.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 600, 600, 0));
    }

    @Test
    public void recentConversationsPinDeleteAndClearUnread() throws Exception {
        login();
        addEmployee(2, "张三");
        MsgService msg = NIMClient.getService(MsgService.class);
        // The chat message is stamped a minute in the past, and the approval notification
        // delivered next is current. The test expects the approval row at 0 and the chat at 1.
        msg.receiveMessage("2", SessionTypeEnum.P2P, "[微笑]你好", System.currentTimeMillis() - 60000);
        deliver("examine", "e1", "{\"msg\": \"报销单待审批\", \"operateState\": 0, \"documentId\": 12}");

        ListView list = messageTab();
        assertEquals(0, rowOf(list, "审批提醒"));
        assertEquals(1, rowOf(list, "张三"));
        Spanned preview = (Spanned) ((TextView) part(list, 1, 0).findViewById(R.id.conversation_signature)).getText();
        // The [微笑] token in the preview must be rendered as exactly one ImageSpan.
        assertEquals(1, preview.getSpans(0, preview.length(), ImageSpan.class).length);

        // action_0 pins the conversation. The same adapter is read again at once, so the pinned
        // chat moves to row 0.
        part(list, 1, 1).findViewById(R.id.action_0).performClick();
        assertEquals("pinned rows come first", 0, rowOf(list, "张三"));

        dragBadgeAway(part(list, 0, 0));
        assertEquals(0, msg.getTotalUnreadCount());
        dragBadgeAway(part(list, rowOf(list, "审批提醒"), 0));
        // Clearing a system row's badge also marks its stored rows read and removes its status-bar
        // entry.
        assertNull("a system row's badge clears its status-bar entry", statusBar(70003));
        assertEquals(0, unread(CustomNotification.Type.examine));

        // action_1 deletes the row. The row stays hidden on later tab loads until a new
        // notification of that module arrives.
        part(list, rowOf(list, "审批提醒"), 1).findViewById(R.id.action_1).performClick();
        list = messageTab();
        assertEquals("a deleted system row stays hidden", -1, rowOf(list, "审批提醒"));
        deliver("examine", "e2", "{\"msg\": \"报销单已通过\", \"operateState\": 1, \"documentId\": 12}");
        // The reappearing approval row sorts after the pinned chat, so it lands at row 1, not 0.
        assertEquals("until a new notification comes", 1, rowOf(messageTab(), "审批提醒"));

        part(list, rowOf(list, "张三"), 0).performClick();
        ChatActivity chat = next(pager, ChatActivity.class);
        assertEquals("张三", chat.topbarTitle.getText().toString());
    }

    @Test
    public void emojiPickerInsertsTheEmojiAndKeepsItAmongTheRecent() throws Exception {
        login();
        addEmployee(2, "张三");
        IMSearchActivity search = Robolectric.buildActivity(IMSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.im_search_input)).setText("张");
        ListView employees = (ListView) search.findViewById(R.id.im_search_emp_list);
        employees.performItemClick(employees.getAdapter().getView(0, null, employees), 0, 0);
        ChatActivity chat = next(search, ChatActivity.class);

        chat.findViewById(R.id.chat_emotion).performClick();
        ShadowLooper.idleMainLooper();
        GridView page = (GridView) ((ViewGroup) chat.findViewById(R.id.chat_emotion_pager)).getChildAt(0);
        // The first emoji page holds 20 emoji plus one delete cell.
        assertEquals("20 emoji and the delete cell", 21, page.getAdapter().getCount());
        // Position 2 inserts the token [色]: three characters of text that carry one ImageSpan.
        page.performItemClick(null, 2, 2);
        EditText input = (EditText) chat.findViewById(R.id.chat_input);
        assertEquals("[色]", input.getText().toString());
        assertEquals(1, input.getText().getSpans(0, 3, ImageSpan.class).length);
        // Recent emoji are stored under the UploadRecord preferences as indexes each followed by a
        // comma. The single pick above gives "2,".
        assertEquals("2,", chat.getSharedPreferences("UploadRecord", 0).getString("EmotionIndex", null));

        chat.findViewById(R.id.chat_emotion_recent).performClick();
        ShadowLooper.idleMainLooper();
        GridView recent = (GridView) ((ViewGroup) chat.findViewById(R.id.chat_emotion_pager)).getChildAt(0);
        // The recent page shows the one recent emoji plus its delete cell.
        assertEquals(2, recent.getAdapter().getCount());
        recent.performItemClick(null, 1, 1);
        // The delete cell removes the whole three-character token in one step, leaving the input
        // empty.
        assertEquals("the delete cell removes the emoji", 0, input.getText().length());
        recent.performItemClick(null, 0, 0);
        chat.findViewById(R.id.chat_send).performClick();
        assertEquals("[色]", NIMClient.getService(MsgService.class).queryRecentContacts().get(0).getContent());
    }

    @Test
    public void searchFindsColleaguesAndTeamsAndTheCreatorRemovesMembersThenDismissesTheTeam() throws Exception {
        login();
        addEmployee(1, "管理员");
        addEmployee(2, "张三");
        addEmployee(3, "Wang Wei");
        Team team = NIMClient.getService(TeamService.class).createTeam("项目组", "1", Arrays.asList("2", "3"));

        IMSearchActivity search = Robolectric.buildActivity(IMSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.im_search_input)).setText("wang");
        ListView employees = (ListView) search.findViewById(R.id.im_search_emp_list);
        assertEquals("Wang Wei", text(employees.getAdapter().getView(0, null, employees), R.id.conversation_name));
        ((EditText) search.findViewById(R.id.im_search_input)).setText("张");
        ListView teams = (ListView) search.findViewById(R.id.im_search_team_list);
        View teamRow = teams.getAdapter().getView(0, null, teams);
        // A team row's signature names the members that match the query.
        assertEquals("包含：张三", text(teamRow, R.id.conversation_signature));
        teams.performItemClick(teamRow, 0, 0);
        ChatActivity chat = next(search, ChatActivity.class);
        chat.findViewById(R.id.tv_right_next).performClick();
        GroupMembersActivity members = next(chat, GroupMembersActivity.class);

        ListView list = (ListView) members.findViewById(R.id.group_members_list);
        assertEquals(3, list.getAdapter().getCount());
        // The admin (account "1") created the team. His own row, row 0, has no remove icon, while
        // the other members' rows do.
        assertEquals("the creator cannot remove himself", View.GONE,
                list.getAdapter().getView(0, null, list).findViewById(R.id.iv_remove).getVisibility());
        list.getAdapter().getView(1, null, list).findViewById(R.id.iv_remove).performClick();
        confirm();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, NIMClient.getService(TeamService.class).queryMemberList(team.getId()).size());

        // Only two members are left, and this confirmed removal ends with the screen finishing and
        // the team no longer found.
        list.getAdapter().getView(1, null, list).findViewById(R.id.iv_remove).performClick();
        confirm();
        assertTrue(members.isFinishing());
        assertNull(NIMClient.getService(TeamService.class).queryTeam(team.getId()));
    }

    @Test
    public void aMemberOutsideTheAddressBookShowsItsAccountOnARecycledRow() throws Exception {
        login();
        addEmployee(2, "张三");
        Team team = NIMClient.getService(TeamService.class).createTeam("项目组", "1", Arrays.asList("2", "9"));
        GroupMembersActivity members = Robolectric.buildActivity(GroupMembersActivity.class,
                new Intent().putExtra(GroupMembersActivity.EXTRA_TID, team.getId())).setup().get();
        ListView list = (ListView) members.findViewById(R.id.group_members_list);
        // Row 2 is built on the view of row 1 as its convertView. Member 9 has no employee record,
        // so its row must show the account id and must not keep row 1's remove state.
        View row = list.getAdapter().getView(2, list.getAdapter().getView(1, null, list), list);
        assertEquals("9", text(row, R.id.title));
        assertEquals("no remove of 张三 on 9's row", View.GONE, row.findViewById(R.id.iv_remove).getVisibility());
    }

    @Test
    public void aTappedAnnouncementShowsOnceUnlessExpired() throws Exception {
        login();
        // the mail of folder 1 writes the bare key "1", the admin's user id
        deliver("email", "n1", "[{\"dataId\": 501, \"folderId\": 1, \"subject\": \"报价单\"}]");
        // v1 expires an hour from now, and v2's expiredDate of 1 ms lies long in the past.
        deliver("version_announcement", "v1", "{\"id\": 1, \"announcement\": \"新版本上线\", \"expiredDate\": "
                + (System.currentTimeMillis() + 3600000) + "}");
        deliver("version_announcement", "v2", "{\"id\": 2, \"announcement\": \"旧公告\", \"expiredDate\": 1}");
        ListView list = notificationList(openSystemRow("系统公告"));
        int shown = ShadowDialog.getShownDialogs().size();
        for (int tap = 0; tap < 4; tap++) {
            // Alternates taps on rows 0 and 1, twice each. Only the first tap on the unexpired
            // announcement may open a dialog, so the count of shown dialogs grows by exactly one.
            part(list, tap % 2, 0).performClick();
        }
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals("新版本上线", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_confirm_message));
    }
}
