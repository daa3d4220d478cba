package com.elvania.crm.activity.tag;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvania.crm.AppTestSupport;
import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.activity.customer.CustomerListActivity;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.elvania.crm.data.constant.Common;
import com.isales.saas.crm.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TagManagerActivityTest extends AppTestSupport {

    /** The tag screen as the customer list opens it for its customer tagged with tag 1. */
    private TagActivity openForCustomer() throws Exception {
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/crm-server/sample-data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        data.getAsJsonArray("customers").get(0).getAsJsonObject().add("tags",
                new JsonParser().parse("[{\"tagid\": 1, \"tagname\": \"重要\", \"tagcolor\": \"#E34A2A\"}]"));
        startServer(data.toString());
        MainPagerIndicatorActivity pager = mainPager("admin", "admin123");
        ViewGroup tabs = (ViewGroup) pager.findViewById(R.id.main_tab_bar);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        waitFor(() -> pager.findViewById(R.id.sales_customer) != null);
        pager.findViewById(R.id.sales_customer).performClick();
        CustomerListActivity customers = next(pager, CustomerListActivity.class);
        final ListView list = ((PullToRefreshListView) customers.findViewById(R.id.customer_list)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        ((ViewGroup) ((ViewGroup) list.getAdapter().getView(1, null, list)).getChildAt(0)).getChildAt(1)
                .findViewById(R.id.action_tag).performClick();
        final TagActivity select = next(customers, TagActivity.class);
        waitFor(() -> select.allTags.size() == 2);
        return select;
    }

    private static String name(TagActivity activity, int position) {
        ListView list = activity.listView.getRefreshableView();
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tag_item_name)).getText().toString();
    }

    /** Saves the create screen's form and hands its result back to the screen that opened it. */
    private static void save(final Activity from, final TagCreateActivity create, String tagName) throws Exception {
        ((EditText) create.findViewById(R.id.tag_create_name)).setText(tagName);
        create.tvRightNext.performClick();
        waitFor(() -> create.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        if (create.isFinishing()) {
            ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
            shadowOf(from).receiveResult(request.intent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        }
    }

    @Test
    public void managerCreatesAndEditsTagsAndReportsThemOnLeaving() throws Exception {
        TagActivity select = openForCustomer();
        select.tvRightLast.performClick();
        TagManagerActivity manager = next(select, TagManagerActivity.class);
        assertEquals("标签管理", manager.getTopbarTitle().getText().toString());

        manager.tvRightNext.performClick();
        save(manager, next(manager, TagCreateActivity.class), "新客户");
        assertEquals(3, manager.allTags.size());
        assertEquals("新客户", name(manager, 0));

        manager.listView.getRefreshableView().performItemClick(null, 1, 1);
        save(manager, next(manager, TagCreateActivity.class), "非常重要");
        assertEquals("非常重要", name(manager, 1));
        assertEquals("非常重要", manager.tags.get(0).getTagname());

        final List<Intent> broadcasts = new ArrayList<Intent>();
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
        assertEquals(1, ((List<?>) result.getSerializableExtra("createdTags")).size());

        // back in the select screen the customer's tags are saved
        ShadowActivity.IntentForResult request = shadowOf(select).getNextStartedActivityForResult();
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
        save(manager, create, "潜在");
        assertEquals("标签名称已存在", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        assertEquals(2, manager.allTags.size());

        manager.tvLeft.performClick();
        assertTrue(manager.isFinishing());
        assertNull(shadowOf(manager).getResultIntent());
    }
}
