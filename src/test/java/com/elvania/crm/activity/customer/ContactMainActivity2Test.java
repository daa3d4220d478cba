/*
 * Robolectric tests of the contact page, reached as a user would reach it from a notification. A
 * custom notification posted to the messaging service raises a system notification. Its tap intent
 * opens the main pager, which leads to the notification list, and tapping the row whose title
 * names the contact opens ContactMainActivity2. The server starts with sample data adjusted so
 * that one contact has a mobile, a tel and a mail, and a second has only a tel. Tests cover the
 * call and mail pick lists, the edit flow and its broadcast, the related-info tab, and the
 * refusals for a missing contact or a missing privilege.
 */
package com.elvania.crm.activity.customer;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elvania.crm.AppTestSupport;
import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.activity.im.CustomNotificationActivity;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.data.model.customer.saas.CustomerBase;
import com.elvania.crm.widget.customer.CustomDataView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.isales.saas.crm.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactMainActivity2Test extends AppTestSupport {

    /**
     * The sample data with a contact without mail; both users may see contacts, admin edit them;
     * a paid tenant, and a mail of 李雷's.
     */
    private void startServerWithContactEditing() throws Exception {
        // Every change is made to the sample JSON first, and startServer then receives the
        // modified data as a string.
        JsonObject data = sampleData();
        data.getAsJsonArray("tenants").get(0).getAsJsonObject().addProperty("paid", true);
        // The second sample mail is tied to contact 1, giving that contact's related mail list
        // exactly one entry.
        data.getAsJsonArray("mails").get(1).getAsJsonObject().addProperty("contactId", "1");
        // Only user 0 gains Contact.update, which the privilege test relies on, while the loop
        // gives both users Contact.detail.
        data.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("privileges").add("Contact.update");
        for (int user = 0; user < 2; user++) {
            data.getAsJsonArray("users").get(user).getAsJsonObject().getAsJsonArray("privileges").add("Contact.detail");
        }
        // Contact 2 has an empty mobile, a tel and no mail field. It serves the tests of a missing
        // mail and a one-number pick list.
        data.getAsJsonArray("customerContacts").add(new JsonParser().parse(
                "{\"id\":2,\"tenantId\":1,\"name\":\"韩梅梅\",\"mobile\":\"\",\"tel\":\"01066660002\"}"));
        startServer(data.toString());
    }

    /** A notification about the contact, then its tap in the contact notifications' list. */
    private static ContactMainActivity2 openContact(long contactId) {
        // The payload names the contacter module and carries the contact id in dataId, msgInfo and
        // contId. The msgInfo text is what the row title is matched against below.
        NIMClient.getService(MsgService.class).receiveCustomNotification(new CustomNotification("crm",
                System.currentTimeMillis(), "{\"module\": \"contacter\", \"dataId\": \"ct" + contactId
                + "\", \"content\": {\"msg\": \"联系人有更新\", \"msgInfo\": \"联系人" + contactId + "\", \"contId\": " + contactId + "}}"));
        NotificationManager manager = (NotificationManager) MainApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // The posted notification is fetched by id 70006, and its pending intent is unwrapped to
        // get the intent a tap would send.
        Intent tap = shadowOf(shadowOf(manager).getNotification(70006).contentIntent).getSavedIntent();
        // That intent starts the main pager, whose next started activity is the notification list.
        CustomNotificationActivity list = next(Robolectric.buildActivity(MainPagerIndicatorActivity.class, tap).setup().get(),
                CustomNotificationActivity.class);
        ListView rows = list.findViewById(R.id.notification_list);
        // Rows from earlier calls in the same test stay in the list, so each row is made fresh
        // through getView and only the one whose title matches is clicked. The clickable view is
        // the first child of the row's first child.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = ((ViewGroup) ((ViewGroup) rows.getAdapter().getView(i, null, rows)).getChildAt(0)).getChildAt(0);
            if (("联系人" + contactId).equals(((TextView) row.findViewById(R.id.tv_title)).getText().toString())) {
                row.performClick();
            }
        }
        // Returns the contact page started by the row click.
        return next(list, ContactMainActivity2.class);
    }

    private static void waitName(final Activity page, final String name) throws Exception {
        // Polls until the header shows the expected name, which marks the contact as loaded.
        waitFor(() -> name.equals(((TextView) page.findViewById(R.id.contact_main_name)).getText().toString()));
    }

    /** Taps the row of the pick list that the last tap opened. */
    private static void pick(int row) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.list_dialog_list);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        assertTrue(!dialog.isShowing());
    }

    private static String latestToast() {
        // Idling the main looper first lets a toast queued by the last tap show before its text is
        // read.
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void contactPageShowsTheDetailsDialsMailsAndReloadsAfterAnEdit() throws Exception {
        startServerWithContactEditing();
        mainPager("admin", "admin123");
        ContactMainActivity2 page = openContact(1);
        waitName(page, "李雷");
        ListView rows = ((PullToRefreshListView) page.findViewById(R.id.listview)).getRefreshableView();
        // The detail form is the first adapter item after the header views. Its four fields hold
        // the mobile in the second one.
        CustomDataView form = (CustomDataView) rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        assertEquals(4, form.getChildCount());
        assertEquals("13911110001", ((TextView) form.getChildAt(1).findViewById(R.id.custom_data_value)).getText().toString());

        // the phone button lists mobile then tel; the mail button the address
        page.findViewById(R.id.contact_main_phone).performClick();
        ListView numbers = ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog_list);
        assertEquals(2, numbers.getCount());
        // Index 1 is the tel, and picking it starts a dial intent with a tel: URI.
        pick(1);
        assertEquals("tel:01088880001", shadowOf(page).getNextStartedActivity().getDataString());
        page.findViewById(R.id.contact_main_mail).performClick();
        // Picking the first mail entry starts a SENDTO intent whose data is a mailto: URI.
        pick(0);
        Intent mail = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:lilei@example.com", mail.getDataString());

        // edit, then the page reloads what the edit saved
        page.findViewById(R.id.cust_edit).performClick();
        // The edit button starts CustomerContactCreateActivity in edit mode, carrying the loaded
        // contact as a serialized CustomerBase.
        Intent edit = shadowOf(page).getNextStartedActivity();
        assertEquals(CustomerContactCreateActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("isEdit", false));
        assertEquals("李雷", ((CustomerBase) edit.getSerializableExtra("mCustomer")).getEntity().get("name"));
        CustomerContactCreateActivity editor = Robolectric.buildActivity(CustomerContactCreateActivity.class, edit).setup().get();
        // An empty name is refused with a toast before anything is saved.
        fill(editor, "name", "");
        editor.findViewById(R.id.tv_right_next).performClick();
        assertEquals("姓名不能为空", latestToast());
        fill(editor, "name", "李雷雷");
        fill(editor, "mobile", "13911119999");
        // A one-element array lets the anonymous receiver hand the broadcast intent back to the
        // test.
        final Intent[] told = new Intent[1];
        // The receiver is registered before save, so the ACTION_ADD_CONTACT broadcast carrying the
        // new mobile is caught.
        LocalBroadcastManager.getInstance(page).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told[0] = intent;
            }
        }, new IntentFilter(CustomerContactCreateActivity.ACTION_ADD_CONTACT));
        save(editor, page, edit);
        assertEquals("13911119999", told[0].getStringExtra("mobile"));
        waitName(page, "李雷雷");
        // The form view is rebuilt on each poll, since getView with no convert view makes a new
        // one. The wait ends once the second field shows the new mobile.
        final CustomDataView[] reloaded = new CustomDataView[1];
        waitFor(() -> {
            reloaded[0] = (CustomDataView) rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
            return "13911119999".equals(((TextView) reloaded[0].getChildAt(1).findViewById(R.id.custom_data_value)).getText().toString());
        });
    }

    @Test
    public void theRelatedInfoTabOpensTheContactsMails() throws Exception {
        startServerWithContactEditing();
        mainPager("admin", "admin123");
        ContactMainActivity2 page = openContact(1);
        waitName(page, "李雷");
        ((ViewGroup) page.findViewById(R.id.contact_main_tabs)).getChildAt(1).performClick();
        ListView related = ((PullToRefreshListView) page.findViewById(R.id.relatedinfo_list)).getRefreshableView();
        int header = related.getHeaderViewsCount();
        // task, mail, document, opportunity
        assertEquals(4, related.getAdapter().getCount() - header);
        // Position header + 1 skips the header views and the task item to reach the mail item.
        related.performItemClick(null, header + 1, 0);
        RelatedInfoActivity mails = next(page, RelatedInfoActivity.class);
        ListView list = ((PullToRefreshListView) mails.findViewById(R.id.mail_list2)).getRefreshableView();
        // One mail is expected: the sample mail that the setup tied to contact 1.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("Weekly report", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.mail_item_subject)).getText().toString());
    }

    @Test
    public void nothingToMailAndNoContactToEdit() throws Exception {
        startServerWithContactEditing();
        mainPager("admin", "admin123");
        ContactMainActivity2 page = openContact(2);
        waitName(page, "韩梅梅");
        // Contact 2 has no mail, so the mail button only shows a toast and opens no pick list.
        page.findViewById(R.id.contact_main_mail).performClick();
        assertEquals("没有找到联系方式", latestToast());
        // only the tel is listed, the empty mobile is left out
        page.findViewById(R.id.contact_main_phone).performClick();
        assertEquals(1, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog_list)).getCount());

        // Contact 99 is not in the data. The page still opens, but it reports the contact as
        // missing.
        ContactMainActivity2 missing = openContact(99);
        waitToast("联系人不存在");
        missing.findViewById(R.id.cust_edit).performClick();
        // With nothing loaded, edit shows a toast and starts no editor.
        assertEquals("联系人信息还没有加载，无法编辑", latestToast());
        assertEquals(null, shadowOf(missing).getNextStartedActivity());
    }

    @Test
    public void editingNeedsTheContactUpdatePrivilege() throws Exception {
        startServerWithContactEditing();
        // The second account was given Contact.detail but not Contact.update, so it can view the
        // page while edit is refused and no editor starts.
        mainPager("zhang", "zhang123");
        ContactMainActivity2 page = openContact(1);
        waitName(page, "李雷");
        page.findViewById(R.id.cust_edit).performClick();
        assertEquals("您没有此操作的权限", latestToast());
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }
}
