/*
 * Robolectric tests of record tagging for customers and leads. Each test opens the tag screen from
 * a list row or from the customer home page, then creates, renames or checks tags through the
 * manager and create screens. The results are checked on the list rows, in a local broadcast and
 * in the test server's recordTags records. Robolectric does not pass results between screens on
 * its own, so when a screen finishes the tests take the opener's pending for-result request and
 * hand the finishing screen's result to the opener with receiveResult. Seed data are changed by
 * adding recordTags to sampleData before startServer.
 */
package com.elvania.crm.activity.tag;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvania.crm.AppTestSupport;
import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.activity.Trail.TrailListActivity;
import com.elvania.crm.activity.customer.CustomerHomePageActivity;
import com.elvania.crm.activity.customer.CustomerListActivity;
import com.elvania.crm.data.model.customer.saas.Customer;
import com.elvania.crm.data.model.trail.TrailInfo;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.elvania.crm.data.constant.Common;
import com.isales.saas.crm.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TagManagerActivityTest extends AppTestSupport {

    /** Logs in and opens the sales tab's entry: the customer or the lead list. */
    private static <T extends Activity> T list(int entry, Class<T> type) throws Exception {
        MainPagerIndicatorActivity pager = mainPager("admin", "admin123");
        ViewGroup tabs = (ViewGroup) pager.findViewById(R.id.main_tab_bar);
        // The sales tab is taken as the last child of the tab bar. The entry view only exists
        // after that tab is shown, so the code waits for it before tapping it.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        waitFor(() -> pager.findViewById(entry) != null);
        pager.findViewById(entry).performClick();
        return next(pager, type);
    }

    /** The list's rows once the row at the position carries its tags as the text holds. */
    private static ListView rows(Activity list, int id, int position, String tags) throws Exception {
        final ListView rows = ((PullToRefreshListView) list.findViewById(id)).getRefreshableView();
        // Waits for three things: an adapter, a row at the position, and that row's tag names
        // equal to the text. An untagged row matches "".
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > position
                && tags.equals(names(((SwipeLayoutAdapter<?>) rows.getAdapter()).getItem(position))));
        return rows;
    }

    private static String names(Object record) {
        // Any record that is not a Customer is cast to TrailInfo. Each tag is read as a map by its
        // "tagname" key.
        List<?> tags = record instanceof Customer ? ((Customer) record).getTags() : ((TrailInfo) record).getTags();
        StringBuilder out = new StringBuilder();
        for (Object tag : tags) {
            out.append(((Map<?, ?>) tag).get("tagname")).append(' ');
        }
        // The names are joined with one space each, and trim drops the trailing space: tags A and
        // B give "A B", and no tags give "".
        return out.toString().trim();
    }

    /** Taps the row's 标签 and waits for the tag screen's tags. */
    private static TagActivity tagScreen(Activity list, ListView rows, int position) throws Exception {
        ((ViewGroup) ((ViewGroup) rows.getAdapter().getView(position, null, rows)).getChildAt(0)).getChildAt(1)
                .findViewById(R.id.action_tag).performClick();
        final TagActivity select = next(list, TagActivity.class);
        // Waiting for allTags keeps tests from reading the tag list before it has loaded.
        waitFor(() -> !select.allTags.isEmpty());
        return select;
    }

    /** The tag screen as the customer list opens it for its customer tagged with tag 1. */
    private TagActivity openForCustomer() throws Exception {
        JsonObject data = sampleData();
        // Links customer record 1 to tag id 1. The row then waits for the name 重要, which the tests
        // treat as tag 1's name.
        data.add("recordTags", new JsonParser().parse("[{\"module\": \"CUSTOMER\", \"recordId\": 1, \"tagids\": [1]}]"));
        startServer(data.toString());
        CustomerListActivity customers = list(R.id.sales_customer, CustomerListActivity.class);
        return tagScreen(customers, rows(customers, R.id.customer_list, 1, "重要"), 1);
    }

    private static String name(TagActivity activity, int position) {
        // Reads the name from a freshly built row view, so the text follows the adapter's current
        // data.
        ListView list = activity.listView.getRefreshableView();
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tag_item_name)).getText().toString();
    }

    /** Saves the create screen's form and hands its result back to the screen that opened it. */
    private static void save(final Activity from, final TagCreateActivity create, String tagName) throws Exception {
        ((EditText) create.findViewById(R.id.tag_create_name)).setText(tagName);
        // Saving either finishes the create screen or shows a toast, for example on a duplicate
        // name. The wait ends on whichever happens first.
        create.tvRightNext.performClick();
        waitFor(() -> create.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        if (create.isFinishing()) {
            // Only a finished screen has a result. The opener's pending request is taken and
            // answered with that result code and intent. On a refusal the opener is left
            // untouched.
            ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
            shadowOf(from).receiveResult(request.intent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        }
    }

    @Test
    public void managerCreatesAndEditsTagsAndReportsThemOnLeaving() throws Exception {
        TagActivity select = openForCustomer();
        // The select screen's right-hand button opens the manager.
        select.tvRightLast.performClick();
        TagManagerActivity manager = next(select, TagManagerActivity.class);
        assertEquals("标签管理", manager.getTopbarTitle().getText().toString());

        manager.tvRightNext.performClick();
        save(manager, next(manager, TagCreateActivity.class), "新客户");
        // The seed holds 2 tags, so one created tag gives 3, and it is listed first.
        assertEquals(3, manager.allTags.size());
        assertEquals("新客户", name(manager, 0));

        // Tapping an existing row opens the create screen on that tag, so saving renames row 1.
        // The manager's tags list records the edited tag.
        manager.listView.getRefreshableView().performItemClick(null, 1, 1);
        save(manager, next(manager, TagCreateActivity.class), "非常重要");
        assertEquals("非常重要", name(manager, 1));
        assertEquals("非常重要", manager.tags.get(0).getTagname());

        final List<Intent> broadcasts = new ArrayList<Intent>();
        // The receiver must be registered before leaving, because the broadcast is sent as the
        // manager closes. The wait allows for delivery after the click.
        LocalBroadcastManager.getInstance(manager).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("com.action.customer_tag_refresh"));
        manager.tvLeft.performClick();
        assertTrue(manager.isFinishing());
        waitFor(() -> !broadcasts.isEmpty());
        assertEquals(Common.Module.CUSTOMER, broadcasts.get(0).getSerializableExtra("module"));
        assertEquals(3, ((List<?>) broadcasts.get(0).getSerializableExtra("allTags")).size());
        Intent result = shadowOf(manager).getResultIntent();
        // Only the newly created tag is listed as created. The renamed tag is not counted.
        assertEquals(1, ((List<?>) result.getSerializableExtra("createdTags")).size());

        // back in the select screen the customer's tags are saved
        ShadowActivity.IntentForResult request = shadowOf(select).getNextStartedActivityForResult();
        // The manager's result is relayed to the select screen as RESULT_OK, which then lists 3
        // tags. Saving keeps the customer's tag ids at [1], since a rename leaves the id
        // unchanged.
        shadowOf(select).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals(3, select.allTags.size());
        select.tvRightNext.performClick();
        waitFor(select::isFinishing);
        assertEquals("[1]", server.getStore().find("recordTags", "recordId", "1").get("tagids").toString());
    }

    @Test
    public void duplicateNameIsRefusedAndAnUnchangedManagerReportsNothing() throws Exception {
        TagActivity select = openForCustomer();
        select.tvRightLast.performClick();
        TagManagerActivity manager = next(select, TagManagerActivity.class);
        manager.tvRightNext.performClick();
        TagCreateActivity create = next(manager, TagCreateActivity.class);
        // The name 潜在 already exists in the seed, so the save is refused with a toast and the
        // create screen stays open.
        save(manager, create, "潜在");
        assertEquals("标签名称已存在", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        assertEquals(2, manager.allTags.size());

        manager.tvLeft.performClick();
        assertTrue(manager.isFinishing());
        // Leaving a manager where nothing changed sets no result intent.
        assertNull(shadowOf(manager).getResultIntent());
    }

    /** Renames the tag at the position in the manager, then leaves the manager. */
    private static void rename(TagActivity select, int position, String name) throws Exception {
        // The manager's result is never relayed to the select screen here, so any effect on the
        // list comes from leaving the manager itself.
        select.tvRightLast.performClick();
        TagManagerActivity manager = next(select, TagManagerActivity.class);
        manager.listView.getRefreshableView().performItemClick(null, position, position);
        save(manager, next(manager, TagCreateActivity.class), name);
        manager.tvLeft.performClick();
    }

    @Test
    public void savedTagsComeBackOnTheCustomerRowAndTheListReloadsOnATagChange() throws Exception {
        startServer();
        CustomerListActivity customers = list(R.id.sales_customer, CustomerListActivity.class);
        // Row 1 starts untagged. Tapping tag row 1 checks it, and saving closes the select screen.
        TagActivity select = tagScreen(customers, rows(customers, R.id.customer_list, 1, ""), 1);
        select.listView.getRefreshableView().performItemClick(null, 1, 1);
        select.tvRightNext.performClick();
        waitFor(select::isFinishing);
        ShadowActivity.IntentForResult request = shadowOf(customers).getNextStartedActivityForResult();
        // Relaying the select screen's result to the customer list makes the list reload, and the
        // wait below sees the saved tag on the row.
        shadowOf(customers).receiveResult(request.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // the reloaded row carries the saved tag, so the tag screen opens with it checked
        TagActivity again = tagScreen(customers, rows(customers, R.id.customer_list, 1, "潜在"), 1);
        ListView tags = again.listView.getRefreshableView();
        assertEquals(View.VISIBLE, tags.getAdapter().getView(1, null, tags).findViewById(R.id.tag_item_check).getVisibility());
        rename(again, 1, "意向");
        // After the rename the row shows the new name without any result being relayed, so the
        // list reloads because of the tag change.
        rows(customers, R.id.customer_list, 1, "意向");
    }

    @Test
    public void theHomePageOpensTheRecordsTagsCheckedAndNoneCheckedClearsThem() throws Exception {
        JsonObject data = sampleData();
        data.add("recordTags", new JsonParser().parse("[{\"module\": \"CUSTOMER\", \"recordId\": 1, \"tagids\": [1]}]"));
        startServer(data.toString());
        CustomerHomePageActivity home = customerHome(mainPager("admin", "admin123"));
        ((ListView) home.findViewById(R.id.home_menu_top)).performItemClick(null, 1, 1);
        final TagActivity select = next(home, TagActivity.class);
        waitFor(() -> !select.allTags.isEmpty());
        ListView tags = select.listView.getRefreshableView();
        assertEquals(View.VISIBLE, tags.getAdapter().getView(0, null, tags).findViewById(R.id.tag_item_check).getVisibility());
        // Tapping the one checked tag unchecks it, so the saved tag ids become an empty list.
        tags.performItemClick(null, 0, 0);
        save(select, home, select.getIntent());
        assertEquals("[]", server.getStore().find("recordTags", "recordId", "1").get("tagids").toString());
        ((ListView) home.findViewById(R.id.home_menu_top)).performItemClick(null, 1, 1);
        TagActivity again = next(home, TagActivity.class);
        again.onBackPressed();
        // The home page gets a result set on back press, so it reports RESULT_OK itself.
        shadowOf(home).receiveResult(again.getIntent(), shadowOf(again).getResultCode(), null);
        assertEquals(Activity.RESULT_OK, shadowOf(home).getResultCode());
    }

    @Test
    public void leadRowsCarryTheirTagsAndReloadOnATagChange() throws Exception {
        JsonObject data = sampleData();
        // Lead record 1 carries tag 3. The row waits for 展会 as that tag's name, and after the
        // rename it waits for 会展.
        data.add("recordTags", new JsonParser().parse("[{\"module\": \"TRAIL\", \"recordId\": 1, \"tagids\": [3]}]"));
        startServer(data.toString());
        TrailListActivity leads = list(R.id.sales_trail, TrailListActivity.class);
        rename(tagScreen(leads, rows(leads, R.id.trail_list, 0, "展会"), 0), 0, "会展");
        rows(leads, R.id.trail_list, 0, "会展");
    }
}
