/*
 * Tests the lead list reached from a market activity's attendees through related entry 0.
 * startWithLeads adds two leads of activity 1 to the sample data and sets the second user's
 * privileges before starting the server. leads then opens that activity, its attendees and the
 * lead list, and waits for two rows. The tests check row labels and privilege limits, and they
 * follow the start-for-result intents to the lead home page and the edit form. Search tests cover
 * deleting from results and the reuse of a row view whose status was hidden. The toast helper here
 * does not reset ShadowToast.
 */
package com.elvania.crm.mvp.market.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elvania.crm.AppTestSupport;
import com.elvania.crm.activity.SearchActivity;
import com.elvania.crm.activity.Trail.TrailCreateActivity;
import com.elvania.crm.activity.Trail.TrailHomePageActivity;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.isales.saas.crm.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import static com.elvania.crm.ListRows.actions;
import static com.elvania.crm.mvp.market.view.activity.MarketActiveListActivityTest.confirm;
import static com.elvania.crm.mvp.market.view.activity.MarketActiveListActivityTest.row;
import static com.elvania.crm.mvp.market.view.activity.MarketActiveListActivityTest.tapContent;
import static com.elvania.crm.mvp.market.view.activity.MarketActiveListActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TrailH5ActivityTest extends AppTestSupport {

    /** The sample data with two leads of the spring launch, the second one turned into a customer. */
    private void startWithLeads(String zhangPrivileges) throws Exception {
        // Lead 21 has an owner and was created three days before today, so it shows assigned and
        // "3天"; lead 22 has no owner and the turned tag, so it shows unassigned and converted.
        JsonObject data = sampleData();
        data.getAsJsonArray("leads").add(new JsonParser().parse("{\"id\": 21, \"compName\": \"星河科技\", \"name\": \"周先生\", \"ownerId\": 1,"
                + " \"marketActId\": 1, \"visitorType\": \"AL\", \"createdDate\": \"" + LocalDate.now().minusDays(3) + " 09:00:00\"}"));
        data.getAsJsonArray("leads").add(new JsonParser().parse("{\"id\": 22, \"compName\": \"远山贸易\", \"name\": \"吴女士\", \"ownerId\": null,"
                + " \"marketActId\": 1, \"visitorType\": \"AC\", \"tag\": \"tag.turned\"}"));
        // Replaces the privileges of the second sample user, who logs in as zhang in these tests;
        // the admin tests pass an empty array.
        data.getAsJsonArray("users").get(1).getAsJsonObject().add("privileges", new JsonParser().parse(zhangPrivileges));
        startServer(data.toString());
    }

    private TrailH5Activity leads(String account, String password) throws Exception {
        MarketActiveListActivity list = MarketActiveListActivityTest.open(account, password);
        // Row 2 of the activity list is the activity with id 1, which both added leads belong to.
        tapContent(row(list.listView, 2));
        MarketActSignUpActivity signUp = next(list, MarketActSignUpActivity.class);
        final TrailH5Activity leads = MarketActSignUpActivityTest.related(signUp, 0, TrailH5Activity.class);
        waitFor(() -> leads.adapter.getCount() == 2);
        return leads;
    }

    /**
     * No reset: each test awaits different texts in turn, so a stale toast cannot satisfy the next
     * wait.
     */
    private static void toast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leadsOpenEditAndDelete() throws Exception {
        startWithLeads("[]");
        final TrailH5Activity leads = leads("admin", "admin123");
        View zhou = row(leads.listView, 0);
        assertEquals("周先生", text(zhou, R.id.cust_item_name));
        assertEquals("已分配", text(zhou, R.id.assign_status_tv));
        assertEquals("3天", text(zhou, R.id.new_trail_day));
        assertEquals("未分配", text(row(leads.listView, 1), R.id.assign_status_tv));
        assertEquals(View.GONE, zhou.findViewById(R.id.market_act_trail_ananysis_transform_custom_tv).getVisibility());
        assertEquals("编辑 删除", actions(zhou));

        // Tapping the content starts the lead home page for result with request code 11 and the
        // lead id as a string.
        tapContent(zhou);
        ShadowActivity.IntentForResult home = shadowOf(leads).getNextStartedActivityForResult();
        assertEquals(TrailHomePageActivity.class.getName(), home.intent.getComponent().getClassName());
        assertEquals("21", home.intent.getStringExtra("custId"));
        assertEquals(11, home.requestCode);
        // Edit starts the lead form for result, flagged as coming from a market activity and
        // carrying the lead's visitor type.
        zhou.findViewById(R.id.action_0).performClick();
        Intent edit = shadowOf(leads).getNextStartedActivityForResult().intent;
        assertEquals(TrailCreateActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("isFromMarketAct", false));
        assertEquals("AL", edit.getStringExtra("type"));
        // The form is built from the captured intent because Robolectric records the start but
        // does not run the started activity; save then feeds its result back to the list.
        TrailCreateActivity form = Robolectric.buildActivity(TrailCreateActivity.class, edit).setup().get();
        fill(form, "name", "周总");
        fill(form, "mobile", "13933330021");
        save(form, leads, edit);
        waitFor(() -> "周总".equals(text(row(leads.listView, 0), R.id.cust_item_name)));
        // The store keeps the mobile as a JSON string, so toString includes the quotes.
        assertEquals("\"13933330021\"", server.getStore().find("leads", "id", "21").get("mobile").toString());

        // A converted lead refuses both the detail view and deletion with toasts.
        View wu = row(leads.listView, 1);
        assertEquals("已转客户", text(wu, R.id.market_act_trail_ananysis_transform_custom_tv));
        tapContent(wu);
        toast("该线索已转为客户，不能查看详情");
        wu.findViewById(R.id.action_1).performClick();
        toast("该线索已转为客户，不能删除");

        // The row view captured before the edit still deletes lead 21 after confirmation.
        zhou.findViewById(R.id.action_1).performClick();
        confirm();
        waitFor(() -> leads.adapter.getCount() == 1 && "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, server.getStore().find("leads", "id", "21"));
    }

    @Test
    public void memberWithoutMarketPrivilegesOnlySeesTheLeads() throws Exception {
        // With only lead query rights, the member sees the rows but no actions, and tapping shows
        // a toast and starts nothing.
        startWithLeads("[\"Leads.query\"]");
        TrailH5Activity leads = leads("zhang", "zhang123");
        View zhou = row(leads.listView, 0);
        assertEquals("", actions(zhou));
        tapContent(zhou);
        toast("没有查看线索详情的权限");
        assertEquals(null, shadowOf(leads).getNextStartedActivity());
    }

    @Test
    public void searchFindsTheActivityLeadsAndDeletesOne() throws Exception {
        startWithLeads("[]");
        TrailH5Activity leads = leads("admin", "admin123");
        // tvRightNext opens the search screen for the activity's leads.
        leads.tvRightNext.performClick();
        SearchActivity search = next(leads, SearchActivity.class);
        PullToRefreshListView results = (PullToRefreshListView) search.findViewById(R.id.search_trail_list);
        ((EditText) search.findViewById(R.id.search_input)).setText("周");
        final ListView rows = results.getRefreshableView();
        waitFor(() -> rows.getAdapter().getCount() == 1);
        View zhou = row(results, 0);
        assertEquals("已分配", text(zhou, R.id.trail_item_type));
        assertEquals("编辑 删除", actions(zhou));
        // In the search results delete is action_2, not action_1 as in the lead list.
        zhou.findViewById(R.id.action_2).performClick();
        confirm();
        waitFor(() -> rows.getAdapter().getCount() == 0);
        assertNull(server.getStore().find("leads", "id", "21"));
        // back in the activity's leads, the deleted one is gone
        search.finish();
        // The search result is delivered to the lead list by hand, and the list then reloads to
        // one row.
        shadowOf(leads).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), null);
        waitFor(() -> leads.adapter.getCount() == 1);
    }

    @Test
    public void searchRowRecycledFromAHiddenStatusShowsItsStatus() throws Exception {
        startWithLeads("[]");
        TrailH5Activity leads = leads("admin", "admin123");
        // Two more leads are inserted straight into the store after the list has loaded, so only
        // the search sees them; the query matches three leads.
        server.getStore().insert("leads", new JsonParser().parse("{\"compName\": \"星河访客\", \"marketActId\": 1, \"visitorType\": \"AS\"}").getAsJsonObject());
        server.getStore().insert("leads", new JsonParser().parse("{\"compName\": \"星河传媒\", \"marketActId\": 1, \"statusName\": \"跟进中\"}").getAsJsonObject());
        leads.tvRightNext.performClick();
        SearchActivity search = next(leads, SearchActivity.class);
        ((EditText) search.findViewById(R.id.search_input)).setText("星河");
        final ListView rows = ((PullToRefreshListView) search.findViewById(R.id.search_trail_list)).getRefreshableView();
        waitFor(() -> rows.getAdapter().getCount() == 3);
        // the list hands the visitor's row view, its status hidden, on to the next row
        View recycled = rows.getAdapter().getView(2, rows.getAdapter().getView(1, null, rows), rows);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.trail_item_type).getVisibility());
        assertEquals("跟进中", text(recycled, R.id.trail_item_type));
    }
}
