package com.elvania.crm.sales;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.activity.contract.ContractHomePageActivity;
import com.elvania.crm.activity.contract.ContractOtherActivity;
import com.elvania.crm.activity.customer.CustomerHomePageActivity;
import com.elvania.crm.activity.customer.CustomerListActivity;
import com.elvania.crm.activity.opportunity.OppoOtherActivity;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.isales.saas.crm.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CustomerListModesTest extends SalesTestSupport {

    private static ListView list(android.app.Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.customer_list)).getRefreshableView();
    }

    private static String name(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.cust_item_name)).getText().toString();
    }

    @Test
    public void highSeasClaimAllocateAndBatchMove() throws Exception {
        JsonObject data = sampleData();
        data.getAsJsonArray("customers").add(new JsonParser().parse("{\"id\":6,\"name\":\"白石建材\",\"ownerId\":null,\"createdDate\":\"2026-07-01\"}"));
        startServer(data.toString());
        CustomerListActivity activity = openFromSales("admin", R.id.sales_highseas, CustomerListActivity.class);
        ListView list = list(activity);
        waitRows(list, 3);
        tapAction(list, 0, R.id.action_0);
        waitRows(list, 2);
        assertEquals("1", field("customers", "3", "ownerId"));

        tapAction(list, 0, R.id.action_1);
        pick(nextDialog(null), 1);
        confirm(dialog());
        waitRows(list, 1);
        assertEquals("2", field("customers", "4", "ownerId"));

        row(list, 0).getChildAt(0).performLongClick();
        activity.findViewById(R.id.customer_batch_ops).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        DialogFragment grid = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("operations");
        GridView operations = (GridView) grid.getDialog().findViewById(R.id.dialog_gv);
        Dialog before = dialog();
        operations.performItemClick(null, 2, 2);
        pick(nextDialog(before), 1);
        confirm(dialog());
        waitRows(list, 0);
        assertEquals("2", field("customers", "6", "poolId"));
    }

    @Test
    public void favouritesAndNearby() throws Exception {
        startServer();
        MainPagerIndicatorActivity pager = salesTab("admin");
        pager.findViewById(R.id.sales_collection).performClick();
        CustomerListActivity favourites = next(pager, CustomerListActivity.class);
        ListView list = list(favourites);
        waitRows(list, 1);
        assertEquals("取消收藏", ((TextView) row(list, 0).getChildAt(1).findViewById(R.id.action_2)).getText().toString());
        tapAction(list, 0, R.id.action_2);
        waitToast("已取消收藏");
        assertEquals("[]", field("customers", "1", "collectedBy"));

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2);
        here.setLongitude(121.4);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        pager.findViewById(R.id.sales_nearby).performClick();
        ListView nearby = list(next(pager, CustomerListActivity.class));
        waitRows(nearby, 3);
        assertEquals("星河科技", name(nearby, 0));
        assertEquals("7.4km", ((TextView) row(nearby, 0).findViewById(R.id.cust_item_time)).getText().toString());
    }

    @Test
    public void sortFilterAndResetTheFilter() throws Exception {
        startServer();
        CustomerListActivity activity = openFromSales("admin", R.id.sales_customer, CustomerListActivity.class);
        ListView list = list(activity);
        waitRows(list, 2);
        activity.findViewById(R.id.customer_sort).performClick();
        ListView sorts = (ListView) activity.findViewById(R.id.filter_popupu_list);
        assertEquals(View.VISIBLE, sorts.getVisibility());
        sorts.performItemClick(null, 1, 1);
        assertEquals(View.GONE, sorts.getVisibility());
        waitFor(() -> "示例客户".equals(name(list, 0)));
        assertEquals("2026-12-01", ((TextView) row(list, 0).findViewById(R.id.cust_item_time)).getText().toString());

        activity.findViewById(R.id.customer_filter).performClick();
        GridView values = (GridView) activity.findViewById(R.id.filter_item_gridview);
        waitFor(() -> values.getAdapter().getCount() == 2);
        values.performItemClick(null, 0, 0);
        // a radio group: the second value replaces the first, and a tap on its chip takes it off again
        values.performItemClick(null, 1, 1);
        android.support.v7.widget.RecyclerView chips = (android.support.v7.widget.RecyclerView) activity.findViewById(R.id.filter_item_recyclerView);
        assertEquals(1, chips.getAdapter().getItemCount());
        chips.measure(0, 0);
        chips.layout(0, 0, 600, 100);
        chips.getChildAt(0).performClick();
        assertEquals(0, chips.getAdapter().getItemCount());
        values.performItemClick(null, 1, 1);
        activity.findViewById(R.id.filter_sure).performClick();
        waitRows(list, 1);
        assertEquals("星河科技", name(list, 0));

        activity.findViewById(R.id.customer_filter).performClick();
        activity.findViewById(R.id.filter_reset).performClick();
        activity.findViewById(R.id.filter_sure).performClick();
        waitRows(list, 2);

        // the server can't be reached: the rows stay, under the error state
        com.elvania.crm.data.constant.Config.setBaseUrl("http://127.0.0.1:1");
        activity.findViewById(R.id.customer_sort).performClick();
        sorts.performItemClick(null, 0, 0);
        PullToRefreshListView refreshable = (PullToRefreshListView) activity.findViewById(R.id.customer_list);
        waitFor(() -> "请求失败，请稍后重试".contentEquals(refreshable.getEmptyView().getText()));
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void relatedInfoOfACustomerAndItsSections() throws Exception {
        startServer();
        CustomerListActivity activity = openFromSales("admin", R.id.sales_customer, CustomerListActivity.class);
        ListView list = list(activity);
        waitRows(list, 2);
        row(list, 1).getChildAt(0).performClick();
        CustomerHomePageActivity home = next(activity, CustomerHomePageActivity.class);
        ListView rows = ((PullToRefreshListView) home.findViewById(R.id.relatedinfo_list)).getRefreshableView();
        int header = rows.getHeaderViewsCount();
        assertEquals(1, header);
        // task, mail, document, opportunity, contract, contacts, sales staff, calendar (no call records: not Pro)
        assertEquals(8, rows.getAdapter().getCount() - header);
        rows.performItemClick(null, header + 3, 0);
        Intent oppos = started(home, OppoOtherActivity.class);
        assertEquals("CUSTOMER", oppos.getStringExtra("module"));
        ListView related = ((PullToRefreshListView) Robolectric.buildActivity(OppoOtherActivity.class, oppos).setup().get()
                .findViewById(R.id.oppo_list)).getRefreshableView();
        waitRows(related, 1);

        rows.performItemClick(null, header + 4, 0);
        ContractOtherActivity contracts = Robolectric.buildActivity(ContractOtherActivity.class,
                started(home, ContractOtherActivity.class)).setup().get();
        ListView contractList = (ListView) contracts.findViewById(R.id.oppo_select_competitor_list);
        waitRows(contractList, 1);
        contractList.performItemClick(null, 0, 0);
        assertEquals("示例客户采购合同", started(contracts, ContractHomePageActivity.class).getStringExtra("custName"));

        rows.performItemClick(null, header + 6, 0);
        assertEquals(33, shadowOf(home).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void withoutPrivileges() throws Exception {
        JsonObject data = sampleData();
        data.getAsJsonArray("users").get(1).getAsJsonObject().add("privileges", new JsonParser().parse("[\"CustomerPool.query\"]"));
        startServer(data.toString());
        MainPagerIndicatorActivity pager = salesTab("zhang");
        pager.findViewById(R.id.sales_customer).performClick();
        CustomerListActivity mine = next(pager, CustomerListActivity.class);
        PullToRefreshListView refused = (PullToRefreshListView) mine.findViewById(R.id.customer_list);
        waitFor(() -> refused.getEmptyView() != null && "没有权限".contentEquals(refused.getEmptyView().getText()));

        pager.findViewById(R.id.sales_highseas).performClick();
        ListView seas = list(next(pager, CustomerListActivity.class));
        waitRows(seas, 2);
        tapAction(seas, 0, R.id.action_0);
        assertEquals("没有领取权限", toast());
        tapAction(seas, 0, R.id.action_2);
        assertEquals("没有移动权限", toast());
        assertTrue(field("customers", "3", "ownerId") == null);
    }
}
