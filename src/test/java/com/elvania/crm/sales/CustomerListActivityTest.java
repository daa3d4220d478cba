/*
 * Tests the customer list opened from the sales screen, using helpers from SalesTestSupport to tap
 * row actions, catch started intents, pick from dialogs and save forms. The first test goes
 * through each row action: edit, tag, calling through a picker of the numbers and deletion refused
 * or confirmed. The second edits a customer twice, once from the list and once from the customer
 * home page. Each edit form is built from the captured intent, then saved back to the screen that
 * started it, and the list, the home page and the store are checked.
 */
package com.elvania.crm.sales;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.elvania.crm.activity.customer.CustomerCreateActivity;
import com.elvania.crm.activity.customer.CustomerHomePageActivity;
import com.elvania.crm.activity.customer.CustomerListActivity;
import com.elvania.crm.activity.tag.TagActivity;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.isales.saas.crm.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class CustomerListActivityTest extends SalesTestSupport {

    private static ListView list(CustomerListActivity activity) {
        // The rows live in the ListView inside the pull-to-refresh wrapper.
        return ((PullToRefreshListView) activity.findViewById(R.id.customer_list)).getRefreshableView();
    }

    private static String text(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    @Test
    public void myCustomersEditCallTagAndDelete() throws Exception {
        startServer();
        CustomerListActivity activity = openFromSales("admin", R.id.sales_customer, CustomerListActivity.class);
        ListView list = list(activity);
        // The sample has two customers; the sample customer sits at row 1 and row 0 has no
        // address.
        waitRows(list, 2);
        // newest first
        assertEquals("示例客户", text(list, 1, R.id.cust_item_name));
        assertEquals("暂无地址", text(list, 0, R.id.cust_item_address));
        assertEquals("2026-11-02", text(list, 1, R.id.cust_item_time));

        // Edit passes the customer id as a string extra, while tag passes it as a Long
        // serializable.
        tapAction(list, 1, R.id.action_0);
        assertEquals("1", started(activity, CustomerCreateActivity.class).getStringExtra("mCustomerId"));

        tapAction(list, 1, R.id.action_tag);
        assertEquals(Long.valueOf(1), started(activity, TagActivity.class).getSerializableExtra("id"));

        // the customer's own number first, then the contact's tel and mobile
        tapAction(list, 1, R.id.action_1);
        Dialog numbers = nextDialog(null);
        assertEquals("示例客户  01066660001", rowText(numbers, 0));
        assertEquals("李雷  13911110001", rowText(numbers, 2));
        // Entry 1 is the contact's phone number, so the dial intent carries that number as a tel
        // URI.
        pick(numbers, 1);
        assertEquals("tel:01088880001", shadowOf(activity).getNextStartedActivity().getDataString());

        // a customer whose status is not 5010 is not offered for deletion
        tapAction(list, 0, R.id.action_2);
        assertEquals("不是您的客户，不能删除", toast());

        tapAction(list, 1, R.id.action_2);
        // Deleting the own customer needs confirmation; afterwards one row remains and the record
        // leaves the store.
        confirm(nextDialog(numbers));
        waitToast("客户已删除");
        assertEquals(1, list.getAdapter().getCount());
        assertNull(server.getStore().find("customers", "id", "1"));
    }

    @Test
    public void editFromTheListAndTheHomePage() throws Exception {
        startServer();
        CustomerListActivity activity = openFromSales("admin", R.id.sales_customer, CustomerListActivity.class);
        ListView list = list(activity);
        waitRows(list, 2);
        tapAction(list, 1, R.id.action_0);
        Intent edit = started(activity, CustomerCreateActivity.class);
        CustomerCreateActivity form = Robolectric.buildActivity(CustomerCreateActivity.class, edit).setup().get();
        // A name of only a space counts as empty: saving is refused with a toast.
        fill(form, "name", " ");
        form.findViewById(R.id.tv_right_next).performClick();
        assertEquals("客户名称不能为空", toast());
        fill(form, "name", "示例集团");
        fill(form, "addr", "北京市朝阳区");
        save(form, activity, edit);
        waitFor(() -> "示例集团".equals(text(list, 1, R.id.cust_item_name)));
        assertEquals("北京市朝阳区", text(list, 1, R.id.cust_item_address));

        // Tapping the row's first child opens the customer home page.
        row(list, 1).getChildAt(0).performClick();
        CustomerHomePageActivity home = next(activity, CustomerHomePageActivity.class);
        ((ListView) home.findViewById(R.id.home_menu_top)).performItemClick(null, 0, 0);
        edit = started(home, CustomerCreateActivity.class);
        form = Robolectric.buildActivity(CustomerCreateActivity.class, edit).setup().get();
        fill(form, "name", "示例控股");
        save(form, home, edit);
        assertEquals("示例控股", ((TextView) home.findViewById(R.id.home_name)).getText().toString());
        // field returns the stored JSON text, hence the quotes.
        assertEquals("\"示例控股\"", field("customers", "1", "name"));
    }
}
