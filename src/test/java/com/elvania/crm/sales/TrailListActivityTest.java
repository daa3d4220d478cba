/*
 * Robolectric tests of the lead (trail) screens against the seeded test server. They cover the
 * lead list's rows, status changes (closing asks for a reason), the call, tag, edit and delete
 * actions, and batch transfer and delete. They also cover search paging, the lead home page's
 * status and its merge into a customer, refusals without privileges, and the call records a pro
 * tenant adds. Each test opens the list from the sales tab, drives it through the SalesTestSupport
 * helpers, and checks both the rows and the stored leads through field().
 */
package com.elvania.crm.sales;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvania.crm.activity.SearchActivity;
import com.elvania.crm.activity.Trail.TrailCreateActivity;
import com.elvania.crm.activity.Trail.TrailHomePageActivity;
import com.elvania.crm.activity.Trail.TrailListActivity;
import com.elvania.crm.activity.Trail.TrailRepeatActivity;
import com.elvania.crm.activity.opportunity.OppoCreatActivity;
import com.elvania.crm.activity.opportunity.OppoOtherActivity;
import com.elvania.crm.activity.tag.TagActivity;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.isales.saas.crm.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class TrailListActivityTest extends SalesTestSupport {

    private static ListView list(android.app.Activity activity, int id) {
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    private static TextView status(ListView list, int position) {
        // The status TextView of a swipe row; tapping it opens the status pick list.
        return (TextView) row(list, position).findViewById(R.id.trail_item_type);
    }

    @Test
    public void leadRowsStatusCloseReasonCallTagEditAndDelete() throws Exception {
        startServer();
        TrailListActivity activity = openFromSales("admin", R.id.sales_trail, TrailListActivity.class);
        ListView list = list(activity, R.id.trail_list);
        waitRows(list, 3);
        assertEquals("远山贸易", ((TextView) row(list, 0).findViewById(R.id.trail_item_name)).getText().toString());
        // A long status text is cut short and ends with "...".
        assertEquals("跟进中但尚未确...", status(list, 1).getText().toString());

        status(list, 0).performClick();
        Dialog statuses = nextDialog(null);
        pick(statuses, 1);
        // The lead status is stored as a JSON string, so field() returns it with quotes ("\"2\"");
        // closeReason is a number and reads "2".
        waitFor(() -> "\"2\"".equals(field("leads", "1", "status")));
        waitFor(() -> "跟进中".equals(status(list, 0).getText().toString()));

        // closing asks for the reason first
        status(list, 0).performClick();
        Dialog again = nextDialog(statuses);
        // Status entry 2 closes the lead, and the reason pick list is shown before anything is
        // stored.
        pick(again, 2);
        Dialog reasons = nextDialog(again);
        assertEquals("联系不上", rowText(reasons, 1));
        pick(reasons, 1);
        waitFor(() -> "\"3\"".equals(field("leads", "1", "status")));
        assertEquals("2", field("leads", "1", "closeReason"));

        tapAction(list, 0, R.id.action_1);
        // action_1 lists the lead's phone numbers; picking one starts an intent with a tel: URI.
        // Row 2 has no number, so it only gets a toast.
        Dialog numbers = nextDialog(reasons);
        assertEquals("手机  13922220001", rowText(numbers, 0));
        pick(numbers, 0);
        assertEquals("tel:13922220001", shadowOf(activity).getNextStartedActivity().getDataString());
        tapAction(list, 2, R.id.action_1);
        assertEquals("该线索没有联系电话", toast());

        tapAction(list, 0, R.id.action_tag);
        started(activity, TagActivity.class);
        tapAction(list, 0, R.id.action_0);
        // The edit intent carries the lead id as the String extra mCustomerId.
        assertEquals("1", started(activity, TrailCreateActivity.class).getStringExtra("mCustomerId"));

        tapAction(list, 0, R.id.action_2);
        // The numbers dialog is still the latest one, so it is passed in to make the wait return
        // the delete confirm.
        confirm(nextDialog(numbers));
        waitRows(list, 2);
        assertNull(server.getStore().find("leads", "id", "1"));
    }

    @Test
    public void editALeadFromTheList() throws Exception {
        startServer();
        TrailListActivity activity = openFromSales("admin", R.id.sales_trail, TrailListActivity.class);
        ListView list = list(activity, R.id.trail_list);
        waitRows(list, 3);
        tapAction(list, 0, R.id.action_0);
        android.content.Intent edit = started(activity, TrailCreateActivity.class);
        TrailCreateActivity form = Robolectric.buildActivity(TrailCreateActivity.class, edit).setup().get();
        // An empty company name is refused with a toast before the save.
        fill(form, "compName", "");
        form.findViewById(R.id.tv_right_next).performClick();
        assertEquals("公司名称不能为空", toast());
        fill(form, "compName", "远山国际贸易");
        fill(form, "name", "王总");
        save(form, activity, edit);
        waitFor(() -> "远山国际贸易".equals(((TextView) row(list, 0).findViewById(R.id.trail_item_name)).getText().toString()));
        assertEquals("王总", ((TextView) row(list, 0).findViewById(R.id.trail_item_customer_name)).getText().toString());
    }

    @Test
    public void batchTransferAndDeleteWithTheMemberPicker() throws Exception {
        startServer();
        TrailListActivity activity = openFromSales("admin", R.id.sales_trail, TrailListActivity.class);
        ListView list = list(activity, R.id.trail_list);
        waitRows(list, 3);
        // The long click selects row 0 and starts selection mode; the plain click on row 2 then
        // adds it, so the transfer moves both leads and one row remains.
        row(list, 0).getChildAt(0).performLongClick();
        row(list, 2).getChildAt(0).performClick();
        activity.findViewById(R.id.trail_batch_transfer).performClick();
        Dialog members = nextDialog(null);
        // The member dialog's rows have their own layout, so the name is read from
        // trail_member_item_name instead of through rowText.
        assertEquals("张三", ((TextView) ((ListView) members.findViewById(R.id.list_dialog_list)).getAdapter()
                .getView(1, null, null).findViewById(R.id.trail_member_item_name)).getText().toString());
        pick(members, 1);
        waitRows(list, 1);
        assertEquals("2", field("leads", "3", "ownerId"));

        // The remaining lead 2 is selected and the batch delete confirmed, leaving the list empty.
        row(list, 0).getChildAt(0).performLongClick();
        activity.findViewById(R.id.trail_batch_delete).performClick();
        confirm(nextDialog(members));
        waitRows(list, 0);
        assertNull(server.getStore().find("leads", "id", "2"));
    }

    @Test
    public void searchPagesAndOpensTheHomePage() throws Exception {
        JsonObject data = sampleData();
        // Twelve leads with ids 10 to 21 are added, each with 测试 in its company name and owner 1.
        for (int i = 10; i < 22; i++) {
            data.getAsJsonArray("leads").add(new JsonParser().parse("{\"id\":" + i + ",\"compName\":\"测试" + i + "\",\"ownerId\":1}"));
        }
        startServer(data.toString());
        TrailListActivity lists = openFromSales("admin", R.id.sales_trail, TrailListActivity.class);
        lists.findViewById(R.id.tv_right_next).performClick();
        SearchActivity search = next(lists, SearchActivity.class);
        PullToRefreshListView results = (PullToRefreshListView) search.findViewById(R.id.search_trail_list);
        ((EditText) search.findViewById(R.id.search_input)).setText("测试");
        // The first search shows 10 rows. Pulling up appends the other 2, giving 12; pulling down
        // reloads from the start, giving 10 again.
        waitRows(results.getRefreshableView(), 10);
        // pull up appends the next page, pull down starts again
        searchUtil(search).onPullUpToRefresh();
        waitRows(results.getRefreshableView(), 12);
        searchUtil(search).onPullDownToRefresh();
        waitRows(results.getRefreshableView(), 10);
        row(results.getRefreshableView(), 0).getChildAt(0).performClick();
        // Row 0 is lead 10, and its id reaches the home page as the String extra custId.
        assertEquals("10", started(search, TrailHomePageActivity.class).getStringExtra("custId"));
    }

    private static com.elvania.crm.util.search.BaseSearchUtil searchUtil(SearchActivity search) throws Exception {
        // searchUtil is a private field of SearchActivity, so it is read by reflection to call its
        // pull handlers directly.
        java.lang.reflect.Field f = SearchActivity.class.getDeclaredField("searchUtil");
        f.setAccessible(true);
        return (com.elvania.crm.util.search.BaseSearchUtil) f.get(search);
    }

    @Test
    public void homePageStatusAndMergeIntoACustomer() throws Exception {
        startServer();
        TrailListActivity lists = openFromSales("admin", R.id.sales_trail, TrailListActivity.class);
        ListView list = list(lists, R.id.trail_list);
        waitRows(list, 3);
        row(list, 0).getChildAt(0).performClick();
        TrailHomePageActivity home = next(lists, TrailHomePageActivity.class);
        TextView state = (TextView) home.findViewById(R.id.home_state);
        // The home page loads the status after opening, so 未处理 is waited for before the tap. The
        // change to 跟进中 sets RESULT_OK.
        waitFor(() -> "未处理".equals(state.getText().toString()));
        state.performClick();
        pick(nextDialog(null), 1);
        waitFor(() -> "跟进中".equals(state.getText().toString()));
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(home).getResultCode());

        ListView menu = (ListView) home.findViewById(R.id.home_menu_top);
        // Top menu entry 1 opens the duplicate check; its one matching customer is chosen, and its
        // one differing field is shown.
        menu.performItemClick(null, 1, 1);
        TrailRepeatActivity repeat = next(home, TrailRepeatActivity.class);
        ListView repeats = (ListView) repeat.findViewById(R.id.trail_repeat_list);
        waitRows(repeats, 1);
        repeats.performItemClick(null, 0, 0);
        ListView fields = (ListView) repeat.findViewById(R.id.trail_repeat_fields);
        waitRows(fields, 1);
        // keep the lead's address
        fields.getAdapter().getView(0, null, fields).findViewById(R.id.trail_repeat_ower_item_sourceValue_btn).performClick();
        // The latest dialog is captured so that nextDialog returns the merge confirm rather than
        // an older dialog.
        Dialog before = dialog();
        repeat.findViewById(R.id.trail_repeat_merge).performClick();
        confirm(nextDialog(before));
        // After the merge, customer 3's address holds the lead's value (a JSON string, hence the
        // quotes) and lead 1 is gone.
        assertEquals("\"广州市越秀区\"", field("customers", "3", "addr"));
        assertNull(server.getStore().find("leads", "id", "1"));

        // the opportunity it offers to add shows in the customer's opportunities
        OppoCreatActivity oppo = next(repeat, OppoCreatActivity.class);
        fill(oppo, "name", "远山贸易首单");
        fill(oppo, "salesAmount", "5000");
        oppo.findViewById(R.id.tv_right_next).performClick();
        waitFor(oppo::isFinishing);
        // OppoOtherActivity is built directly with module CUSTOMER and id "3". It lists the new
        // opportunity, which is stored as oppo 3 with owner 1.
        ListView oppos = list(Robolectric.buildActivity(OppoOtherActivity.class, new android.content.Intent()
                .putExtra("module", "CUSTOMER").putExtra("id", "3")).setup().get(), R.id.oppo_list);
        waitRows(oppos, 1);
        assertEquals("远山贸易首单", ((TextView) row(oppos, 0).findViewById(R.id.oppo_list_item_name_tv)).getText().toString());
        assertEquals("1", field("oppos", "3", "ownerId"));
    }

    @Test
    public void noPrivilegeAndRefusals() throws Exception {
        JsonObject data = sampleData();
        // The second user keeps only Leads.query and sees a single lead, lead 4.
        data.getAsJsonArray("users").get(1).getAsJsonObject().add("privileges", new JsonParser().parse("[\"Leads.query\"]"));
        startServer(data.toString());
        TrailListActivity activity = openFromSales("zhang", R.id.sales_trail, TrailListActivity.class);
        ListView list = list(activity, R.id.trail_list);
        waitRows(list, 1);
        tapAction(list, 0, R.id.action_0);
        assertEquals("没有编辑权限", toast());
        tapAction(list, 0, R.id.action_2);
        assertEquals("没有删除权限", toast());
        // the server refuses a status change without Leads.update: the status stays
        status(list, 0).performClick();
        pick(nextDialog(null), 1);
        // A refused request leaves no change to wait for, so the test sleeps briefly and calls
        // toast(). It then checks that both the row and the stored status are unchanged.
        Thread.sleep(300);
        toast();
        assertEquals("未处理", status(list, 0).getText().toString());
        assertEquals("\"1\"", field("leads", "4", "status"));
    }

    @Test
    public void proTenantLeadHasItsCallRecords() throws Exception {
        // The server is started for a pro tenant, which adds a call-records section to the lead
        // home page.
        startServer(380, "pro");
        TrailListActivity lists = openFromSales("admin", R.id.sales_trail, TrailListActivity.class);
        waitRows(list(lists, R.id.trail_list), 3);
        row(list(lists, R.id.trail_list), 0).getChildAt(0).performClick();
        TrailHomePageActivity home = next(lists, TrailHomePageActivity.class);
        ListView rows = list(home, R.id.relatedinfo_list);
        // task and call records
        assertEquals(2, rows.getAdapter().getCount() - rows.getHeaderViewsCount());
        // Entry 1 is the call records; it opens CallDetailActivity with leadId as a Long of 1.
        rows.performItemClick(null, rows.getHeaderViewsCount() + 1, 0);
        assertEquals(Long.valueOf(1), started(home, com.elvania.crm.activity.call.CallDetailActivity.class).getSerializableExtra("leadId"));
    }
}
