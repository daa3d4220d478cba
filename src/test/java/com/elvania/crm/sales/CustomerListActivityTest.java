package com.elvania.crm.sales;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.elvania.crm.activity.customer.CustomerCreateActivity;
import com.elvania.crm.activity.customer.CustomerListActivity;
import com.elvania.crm.activity.tag.TagActivity;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.isales.saas.crm.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class CustomerListActivityTest extends SalesTestSupport {

    private static ListView list(CustomerListActivity activity) {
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
        waitRows(list, 2);
        // newest first
        assertEquals("示例客户", text(list, 1, R.id.cust_item_name));
        assertEquals("暂无地址", text(list, 0, R.id.cust_item_address));
        assertEquals("2026-11-02", text(list, 1, R.id.cust_item_time));

        tapAction(list, 1, R.id.action_0);
        assertEquals("1", started(activity, CustomerCreateActivity.class).getStringExtra("mCustomerId"));

        tapAction(list, 1, R.id.action_tag);
        assertEquals(Long.valueOf(1), started(activity, TagActivity.class).getSerializableExtra("id"));

        // the customer's own number first, then the contact's tel and mobile
        tapAction(list, 1, R.id.action_1);
        Dialog numbers = nextDialog(null);
        assertEquals("示例客户  01066660001", rowText(numbers, 0));
        assertEquals("李雷  13911110001", rowText(numbers, 2));
        pick(numbers, 1);
        assertEquals("tel:01088880001", shadowOf(activity).getNextStartedActivity().getDataString());

        // a customer whose status is not 5010 is not offered for deletion
        tapAction(list, 0, R.id.action_2);
        assertEquals("不是您的客户，不能删除", toast());

        tapAction(list, 1, R.id.action_2);
        confirm(nextDialog(numbers));
        waitToast("客户已删除");
        assertEquals(1, list.getAdapter().getCount());
        assertNull(server.getStore().find("customers", "id", "1"));
    }
}
