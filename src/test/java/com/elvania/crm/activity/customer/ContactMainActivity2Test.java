package com.elvania.crm.activity.customer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.elvania.crm.AppTestSupport;
import com.elvania.crm.data.model.customer.saas.CustomerBase;
import com.elvania.crm.widget.customer.CustomDataView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.isales.saas.crm.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactMainActivity2Test extends AppTestSupport {

    /** The sample data with a contact without mail, and admin allowed to edit contacts. */
    private void startServerWithContactEditing() throws Exception {
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(
                Paths.get("stubs/crm-server/sample-data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        data.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("privileges").add("Contact.update");
        data.getAsJsonArray("customerContacts").add(new JsonParser().parse(
                "{\"id\":2,\"tenantId\":1,\"name\":\"韩梅梅\",\"mobile\":\"\",\"tel\":\"01066660002\"}"));
        startServer(data.toString());
    }

    /** The contact's page as a notification about the contact opens it. */
    private static ContactMainActivity2 openContact(Object contactId) {
        return Robolectric.buildActivity(ContactMainActivity2.class,
                new Intent().putExtra("contactId", String.valueOf(contactId))).setup().get();
    }

    private static void waitName(final Activity page, final String name) throws Exception {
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
        CustomDataView form = (CustomDataView) rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        assertEquals(4, form.getChildCount());
        assertEquals("13911110001", ((TextView) form.getChildAt(1).findViewById(R.id.custom_data_value)).getText().toString());

        // the phone button lists mobile then tel; the mail button the address
        page.findViewById(R.id.contact_main_phone).performClick();
        ListView numbers = ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog_list);
        assertEquals(2, numbers.getCount());
        pick(1);
        assertEquals("tel:01088880001", shadowOf(page).getNextStartedActivity().getDataString());
        page.findViewById(R.id.contact_main_mail).performClick();
        pick(0);
        Intent mail = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:lilei@example.com", mail.getDataString());

        // edit, then the page reloads what the edit saved
        page.findViewById(R.id.cust_edit).performClick();
        Intent edit = shadowOf(page).getNextStartedActivity();
        assertEquals(CustomerContactCreateActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("isEdit", false));
        assertEquals("李雷", ((CustomerBase) edit.getSerializableExtra("mCustomer")).getEntity().get("name"));
        server.getStore().find("customerContacts", "id", "1").addProperty("mobile", "13911119999");
        shadowOf(page).receiveResult(edit, Activity.RESULT_OK, null);
        final CustomDataView[] reloaded = new CustomDataView[1];
        waitFor(() -> {
            reloaded[0] = (CustomDataView) rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
            return "13911119999".equals(((TextView) reloaded[0].getChildAt(1).findViewById(R.id.custom_data_value)).getText().toString());
        });
    }

    @Test
    public void nothingToMailAndNoContactToEdit() throws Exception {
        startServerWithContactEditing();
        mainPager("admin", "admin123");
        ContactMainActivity2 page = openContact(2);
        waitName(page, "韩梅梅");
        page.findViewById(R.id.contact_main_mail).performClick();
        assertEquals("没有找到联系方式", latestToast());
        // only the tel is listed, the empty mobile is left out
        page.findViewById(R.id.contact_main_phone).performClick();
        assertEquals(1, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog_list)).getCount());

        ContactMainActivity2 missing = openContact(99);
        waitFor(() -> "联系人不存在".equals(ShadowToast.getTextOfLatestToast()));
        missing.findViewById(R.id.cust_edit).performClick();
        assertEquals("联系人信息还没有加载，无法编辑", latestToast());
        assertEquals(null, shadowOf(missing).getNextStartedActivity());
    }

    @Test
    public void editingNeedsTheContactUpdatePrivilege() throws Exception {
        startServer();
        mainPager("zhang", "zhang123");
        ContactMainActivity2 page = openContact(1);
        waitName(page, "李雷");
        page.findViewById(R.id.cust_edit).performClick();
        assertEquals("您没有此操作的权限", latestToast());
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }
}
