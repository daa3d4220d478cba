/*
 * Robolectric tests that drive the customer list in its modes (high seas, favourites, nearby and
 * the user's own customers) and the related-info sections of a customer's home page, against a
 * test server seeded with sample data. Each test edits the seed JSON if it needs to, starts the
 * server, and logs in. It then opens a screen from the sales tab and taps rows, swipe actions and
 * dialogs through the SalesTestSupport helpers. Screens reload after a tap, so each check first
 * waits for the new row count or text, then reads the server store through field().
 */
package com.elvania.crm.sales;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.activity.contract.ContractHomePageActivity;
import com.elvania.crm.activity.contract.ContractOtherActivity;
import com.elvania.crm.activity.customer.ContactMainActivity2;
import com.elvania.crm.activity.customer.CustomerContactCreateActivity;
import com.elvania.crm.activity.customer.CustomerHomePageActivity;
import com.elvania.crm.activity.customer.CustomerListActivity;
import com.elvania.crm.activity.customer.PaticipantActivity;
import com.elvania.crm.activity.customer.RelatedInfoActivity;
import com.elvania.crm.activity.opportunity.OppoOtherActivity;
import com.elvania.crm.activity.task.TaskDetailActivity;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.isales.saas.crm.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CustomerListModesTest extends SalesTestSupport {

    /**
     * The customer list is a PullToRefreshListView; its rows live in the inner ListView, which
     * row(), tapAction() and waitRows() work on.
     */
    private static ListView list(android.app.Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.customer_list)).getRefreshableView();
    }

    /**
     * row() builds a fresh row view from the adapter, so the name is read from the adapter's data
     * whether or not the list has been laid out.
     */
    private static String name(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.cust_item_name)).getText().toString();
    }

    @Test
    public void highSeasClaimAllocateAndBatchMove() throws Exception {
        JsonObject data = sampleData();
        // The added customer has a null ownerId, so the high-seas list holds three rows here; the
        // later high-sea test, without this addition, waits for two.
        data.getAsJsonArray("customers").add(new JsonParser().parse("{\"id\":6,\"name\":\"白石建材\",\"ownerId\":null,\"createdDate\":\"2026-07-01\"}"));
        startServer(data.toString());
        CustomerListActivity activity = openFromSales("admin", R.id.sales_highseas, CustomerListActivity.class);
        ListView list = list(activity);
        waitRows(list, 3);
        // action_0 on the first row claims it: the row leaves the pool list (3 to 2 rows) and
        // customer 3's stored ownerId becomes 1, read without quotes because the value is a JSON
        // number.
        tapAction(list, 0, R.id.action_0);
        waitRows(list, 2);
        assertEquals("1", field("customers", "3", "ownerId"));

        // action_1 allocates: row 1 of the user pick list is chosen and the confirm dialog
        // accepted, after which customer 4 belongs to owner 2 and one row is left.
        tapAction(list, 0, R.id.action_1);
        pick(nextDialog(null), 1);
        confirm(dialog());
        waitRows(list, 1);
        assertEquals("2", field("customers", "4", "ownerId"));

        // A long click on the content part of the swipe row (child 0) selects the row for batch
        // work; the batch button then shows the operations grid as a DialogFragment tagged
        // "operations".
        row(list, 0).getChildAt(0).performLongClick();
        activity.findViewById(R.id.customer_batch_ops).performClick();
        // The fragment transaction stays pending until executed, so without this step
        // findFragmentByTag would not find the grid.
        activity.getSupportFragmentManager().executePendingTransactions();
        DialogFragment grid = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("operations");
        GridView operations = (GridView) grid.getDialog().findViewById(R.id.dialog_gv);
        // The allocation's confirm dialog is still the latest one; handing it to nextDialog makes
        // the wait skip it and return the pool pick list that grid item 2 opens.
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
        // In favourites mode the third action of the row reads 取消收藏. Tapping it removes the
        // favourite, and customer 1's collectedBy becomes an empty JSON array, printed as "[]".
        assertEquals("取消收藏", ((TextView) row(list, 0).getChildAt(1).findViewById(R.id.action_2)).getText().toString());
        tapAction(list, 0, R.id.action_2);
        waitToast("已取消收藏");
        assertEquals("[]", field("customers", "1", "collectedBy"));

        // The shadowed LocationManager is given a last known GPS fix at latitude 31.2, longitude
        // 121.4 before nearby mode opens, so that mode has a position to measure from.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2);
        here.setLongitude(121.4);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        pager.findViewById(R.id.sales_nearby).performClick();
        ListView nearby = list(next(pager, CustomerListActivity.class));
        waitRows(nearby, 3);
        assertEquals("星河科技", name(nearby, 0));
        // In nearby mode the row's time field holds the distance, shown with one decimal and "km".
        assertEquals("7.4km", ((TextView) row(nearby, 0).findViewById(R.id.cust_item_time)).getText().toString());
    }

    @Test
    public void sortFilterAndResetTheFilter() throws Exception {
        startServer();
        CustomerListActivity activity = openFromSales("admin", R.id.sales_customer, CustomerListActivity.class);
        ListView list = list(activity);
        waitRows(list, 2);
        // The sort button shows the popup list; choosing entry 1 hides it and reloads the rows.
        activity.findViewById(R.id.customer_sort).performClick();
        ListView sorts = (ListView) activity.findViewById(R.id.filter_popupu_list);
        assertEquals(View.VISIBLE, sorts.getVisibility());
        sorts.performItemClick(null, 1, 1);
        assertEquals(View.GONE, sorts.getVisibility());
        // The reload comes after the pick, so the test waits for 示例客户 to reach the top instead of
        // reading row 0 at once.
        waitFor(() -> "示例客户".equals(name(list, 0)));
        assertEquals("2026-12-01", ((TextView) row(list, 0).findViewById(R.id.cust_item_time)).getText().toString());

        activity.findViewById(R.id.customer_filter).performClick();
        GridView values = (GridView) activity.findViewById(R.id.filter_item_gridview);
        // The filter values load after the panel opens, so their count of two is waited for before
        // any tap.
        waitFor(() -> values.getAdapter().getCount() == 2);
        values.performItemClick(null, 0, 0);
        // a radio group: the second value replaces the first, and a tap on its chip takes it off again
        values.performItemClick(null, 1, 1);
        android.support.v7.widget.RecyclerView chips = (android.support.v7.widget.RecyclerView) activity.findViewById(R.id.filter_item_recyclerView);
        assertEquals(1, chips.getAdapter().getItemCount());
        // A RecyclerView has no child views until it is laid out, so it is measured and laid out
        // at 600 by 100 before child 0, the only chip, can be clicked.
        chips.measure(0, 0);
        chips.layout(0, 0, 600, 100);
        chips.getChildAt(0).performClick();
        assertEquals(0, chips.getAdapter().getItemCount());
        // Value 1 is chosen again and confirmed: the filter applies and one row, 星河科技, remains.
        values.performItemClick(null, 1, 1);
        activity.findViewById(R.id.filter_sure).performClick();
        waitRows(list, 1);
        assertEquals("星河科技", name(list, 0));

        activity.findViewById(R.id.customer_filter).performClick();
        // Reset followed by confirm drops the value, so both customers come back.
        activity.findViewById(R.id.filter_reset).performClick();
        activity.findViewById(R.id.filter_sure).performClick();
        waitRows(list, 2);

        // the server can't be reached: the rows stay, under the error state
        com.elvania.crm.data.constant.Config.setBaseUrl("http://127.0.0.1:1");
        activity.findViewById(R.id.customer_sort).performClick();
        sorts.performItemClick(null, 0, 0);
        PullToRefreshListView refreshable = (PullToRefreshListView) activity.findViewById(R.id.customer_list);
        // contentEquals compares against the CharSequence from getText, which may not be a String.
        // The adapter still holds its 2 earlier rows.
        waitFor(() -> "请求失败，请稍后重试".contentEquals(refreshable.getEmptyView().getText()));
        assertEquals(2, list.getAdapter().getCount());
    }

    /** 示例客户's home page, from the customer list. */
    private static CustomerHomePageActivity customerHome() throws Exception {
        // In the list's default order 示例客户 is row 1; clicking its content child opens the
        // customer's home page.
        CustomerListActivity activity = openFromSales("admin", R.id.sales_customer, CustomerListActivity.class);
        ListView list = list(activity);
        waitRows(list, 2);
        row(list, 1).getChildAt(0).performClick();
        return next(activity, CustomerHomePageActivity.class);
    }

    /** The related-info section of the home page's row, opened. */
    private static <T extends android.app.Activity> T section(android.app.Activity home, int row, Class<T> type) {
        ListView rows = ((PullToRefreshListView) home.findViewById(R.id.relatedinfo_list)).getRefreshableView();
        // ListView positions include header views, so the header count is added to turn a section
        // index into a click position.
        rows.performItemClick(null, rows.getHeaderViewsCount() + row, 0);
        return next(home, type);
    }

    /** The section's list, once it holds the rows. */
    private static ListView sectionList(android.app.Activity section, int id, int rows) throws Exception {
        ListView list = section.findViewById(id);
        // When no view carries the given id (the task section is passed 0), the
        // PullToRefreshListView under task_list is used instead.
        if (list == null) {
            list = ((PullToRefreshListView) section.findViewById(R.id.task_list)).getRefreshableView();
        }
        waitRows(list, rows);
        return list;
    }

    private static String line(ListView list, int position, int id) {
        // Builds the row from the adapter with no convertView, so text can be read from rows the
        // list never laid out; id names the TextView inside the row.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** The sales staff's grid, laid out, once it holds the tiles. */
    private static RecyclerView staff(PaticipantActivity page, int tiles) throws Exception {
        RecyclerView grid = page.findViewById(R.id.paticipant_grid);
        waitFor(() -> grid.getAdapter().getItemCount() == tiles);
        // Exact 1000 by 1000 measure specs and a layout make the RecyclerView bind its tiles, so
        // getChildAt returns them; callers call this again after a change to bind the new set.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 1000);
        return grid;
    }

    @Test
    public void relatedInfoOfACustomerAndItsSections() throws Exception {
        JsonObject data = sampleData();
        // The seed JSON is edited before startServer: the first user gains Contact.update, used by
        // the contact edit further down.
        data.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("privileges").add("Contact.update");
        startServer(data.toString());
        CustomerHomePageActivity home = customerHome();
        ListView rows = ((PullToRefreshListView) home.findViewById(R.id.relatedinfo_list)).getRefreshableView();
        int header = rows.getHeaderViewsCount();
        assertEquals(1, header);
        // task, mail, document, opportunity, contract, contacts, sales staff, calendar (no call records: not Pro)
        assertEquals(8, rows.getAdapter().getCount() - header);
        // Section 3 starts OppoOtherActivity with module CUSTOMER. Robolectric only records the
        // started intent, so the test builds the activity from it and waits for its one
        // opportunity.
        rows.performItemClick(null, header + 3, 0);
        Intent oppos = started(home, OppoOtherActivity.class);
        assertEquals("CUSTOMER", oppos.getStringExtra("module"));
        ListView related = ((PullToRefreshListView) Robolectric.buildActivity(OppoOtherActivity.class, oppos).setup().get()
                .findViewById(R.id.oppo_list)).getRefreshableView();
        waitRows(related, 1);

        // Section 4 lists contracts; tapping the only row opens the contract's home page with the
        // customer's name in custName.
        rows.performItemClick(null, header + 4, 0);
        ContractOtherActivity contracts = Robolectric.buildActivity(ContractOtherActivity.class,
                started(home, ContractOtherActivity.class)).setup().get();
        ListView contractList = (ListView) contracts.findViewById(R.id.oppo_select_competitor_list);
        waitRows(contractList, 1);
        contractList.performItemClick(null, 0, 0);
        assertEquals("示例客户采购合同", started(contracts, ContractHomePageActivity.class).getStringExtra("custName"));

        // the customer's documents, its contacts (a tap opens the contact's home page)
        ListView documents = sectionList(section(home, 2, RelatedInfoActivity.class), R.id.related_records_list, 1);
        // text1 holds the file name; text2 joins the size and the date with two spaces.
        assertEquals("报价单.pdf", line(documents, 0, android.R.id.text1));
        assertEquals("120KB  2026-12-01", line(documents, 0, android.R.id.text2));
        RelatedInfoActivity contacts = section(home, 5, RelatedInfoActivity.class);
        ListView contactList = sectionList(contacts, R.id.related_records_list, 1);
        assertEquals("13911110001", line(contactList, 0, android.R.id.text2));
        contactList.performItemClick(null, 0, 0);
        Intent contact = started(contacts, ContactMainActivity2.class);
        // The contact id travels as a Serializable Long, so it is compared with 1L, not with 1 or
        // "1".
        assertEquals(1L, contact.getSerializableExtra("contactId"));
        // the contact renamed on its page shows in the section when the user comes back
        ContactMainActivity2 contactPage = Robolectric.buildActivity(ContactMainActivity2.class, contact).setup().get();
        waitFor(() -> "李雷".equals(((TextView) contactPage.findViewById(R.id.contact_main_name)).getText().toString()));
        // The edit button's intent is the next one started from the contact page; save() fills in
        // the form result and hands it back to that page.
        contactPage.findViewById(R.id.cust_edit).performClick();
        Intent edit = shadowOf(contactPage).getNextStartedActivity();
        CustomerContactCreateActivity editor = Robolectric.buildActivity(CustomerContactCreateActivity.class, edit).setup().get();
        fill(editor, "name", "李雷雷");
        save(editor, contactPage, edit);
        contactPage.finish();
        // The page is finished and its result code is delivered to the contacts section, which
        // makes the section reload and show the new name.
        shadowOf(contacts).receiveResult(contact, shadowOf(contactPage).getResultCode(), null);
        waitFor(() -> "李雷雷".equals(line(contactList, 0, android.R.id.text1)));

        // the sales staff: the owner and 张三; not a manager, a tap takes nobody off
        rows.performItemClick(null, header + 6, 0);
        // The staff section is opened for a result, so its intent is read with
        // getNextStartedActivityForResult and carries request code 33.
        ShadowActivity.IntentForResult staff = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(33, staff.requestCode);
        PaticipantActivity page = Robolectric.buildActivity(PaticipantActivity.class, staff.intent).setup().get();
        RecyclerView grid = staff(page, 2);
        // Tile 1 is the second staff member; its header shows a single character. Without
        // Customer.manager, a tap only toasts the refusal.
        assertEquals("三", ((TextView) grid.getChildAt(1).findViewById(R.id.header)).getText().toString());
        grid.getChildAt(1).performClick();
        assertEquals("您没有此操作的权限", toast());
    }

    @Test
    public void aManagerTakesSalesStaffOffButNotTheOwner() throws Exception {
        JsonObject data = sampleData();
        // Customer.manager on the first user lets its taps remove staff.
        data.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("privileges").add("Customer.manager");
        startServer(data.toString());
        CustomerHomePageActivity home = customerHome();
        ListView rows = ((PullToRefreshListView) home.findViewById(R.id.relatedinfo_list)).getRefreshableView();
        rows.performItemClick(null, rows.getHeaderViewsCount() + 6, 0);
        PaticipantActivity page = Robolectric.buildActivity(PaticipantActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        // Tile 0 is the owner: a confirm dialog appears, but once it is accepted the removal is
        // refused with the owner toast.
        staff(page, 2).getChildAt(0).performClick();
        Dialog owner = dialog();
        confirm(owner);
        waitToast("负责人不能移除");
        // The grid is laid out again before tile 1 is tapped. nextDialog(owner) skips the owner's
        // confirm dialog, which is still the latest one.
        staff(page, 2).getChildAt(1).performClick();
        confirm(nextDialog(owner));
        // Waiting for a single tile shows the removal; participantIds becomes "[]" and the page's
        // result code is RESULT_OK.
        staff(page, 1);
        assertEquals("[]", field("customers", "1", "participantIds"));
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void aHighSeaCustomersTaskOpensWithItsModuleAndNoSave() throws Exception {
        JsonObject data = sampleData();
        // Task 0 is moved to customer 3 (itemId 3), the high-seas customer 远山贸易, which is first in
        // the pool list.
        data.getAsJsonArray("tasks").get(0).getAsJsonObject().addProperty("itemId", 3);
        startServer(data.toString());
        CustomerListActivity seas = openFromSales("admin", R.id.sales_highseas, CustomerListActivity.class);
        ListView list = list(seas);
        waitRows(list, 2);
        assertEquals("远山贸易", name(list, 0));
        row(list, 0).getChildAt(0).performClick();
        // Section 0 is the task section; passing id 0 to sectionList makes it fall back to the
        // task_list view.
        RelatedInfoActivity tasks = section(next(seas, CustomerHomePageActivity.class), 0, RelatedInfoActivity.class);
        ListView taskList = sectionList(tasks, 0, 1);
        assertEquals("拜访示例客户", line(taskList, 0, R.id.task_item_title));
        taskList.performItemClick(null, 0, 0);
        TaskDetailActivity task = next(tasks, TaskDetailActivity.class);
        assertEquals("CUSTOMER_HIGHSEA", task.getIntent().getStringExtra("module"));
        // Once tvRightLast is clicked on a high-sea task, tvRightNext is hidden.
        task.tvRightLast.performClick();
        assertEquals(View.GONE, task.tvRightNext.getVisibility());
    }

    @Test
    public void withoutPrivileges() throws Exception {
        JsonObject data = sampleData();
        // The second user keeps only CustomerPool.query: the own-customer list is refused, while
        // the pool list still loads.
        data.getAsJsonArray("users").get(1).getAsJsonObject().add("privileges", new JsonParser().parse("[\"CustomerPool.query\"]"));
        startServer(data.toString());
        MainPagerIndicatorActivity pager = salesTab("zhang");
        pager.findViewById(R.id.sales_customer).performClick();
        CustomerListActivity mine = next(pager, CustomerListActivity.class);
        PullToRefreshListView refused = (PullToRefreshListView) mine.findViewById(R.id.customer_list);
        // The empty view may not be attached when the wait starts, so it is null-checked before
        // its text is read.
        waitFor(() -> refused.getEmptyView() != null && "没有权限".contentEquals(refused.getEmptyView().getText()));

        pager.findViewById(R.id.sales_highseas).performClick();
        ListView seas = list(next(pager, CustomerListActivity.class));
        waitRows(seas, 2);
        // Claim (action_0) and move (action_2) are both refused with toasts, and field() returns
        // null because customer 3's ownerId is still JSON null.
        tapAction(seas, 0, R.id.action_0);
        assertEquals("没有领取权限", toast());
        tapAction(seas, 0, R.id.action_2);
        assertEquals("没有移动权限", toast());
        assertTrue(field("customers", "3", "ownerId") == null);
    }
}
