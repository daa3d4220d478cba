/*
 * Exercises a market activity's attendee screen against the sample server, checking both the
 * server store and the reloaded list. attendees opens the activity list, taps an activity row and
 * waits until the attendee adapter holds the expected count. The tests click a row's action
 * buttons, confirm dialogs and wait for toasts. They then read state and payment records from the
 * store and wait for the adapter to show the new state. related reaches the leads, customers and
 * opportunities of the activity through the title-bar popup menu. TrailH5ActivityTest also uses
 * it.
 */
package com.elvania.crm.mvp.market.view.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvania.crm.AppTestSupport;
import com.elvania.crm.activity.customer.CustomerListActivity;
import com.elvania.crm.activity.opportunity.OppoOtherActivity;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.mvp.market.bean.MarketActListInfo.DataBean.MarketActInfo;
import com.isales.saas.crm.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import static com.elvania.crm.ListRows.actions;
import static com.elvania.crm.mvp.market.view.activity.MarketActiveListActivityTest.confirm;
import static com.elvania.crm.mvp.market.view.activity.MarketActiveListActivityTest.row;
import static com.elvania.crm.mvp.market.view.activity.MarketActiveListActivityTest.tapContent;
import static com.elvania.crm.mvp.market.view.activity.MarketActiveListActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MarketActSignUpActivityTest extends AppTestSupport {

    /**
     * rows is the count expected for the chosen activity: row 2 has three attendees and row 0 has
     * one, and callers then index rows up to that count.
     */
    private MarketActSignUpActivity attendees(int activityRow, final int rows) throws Exception {
        MarketActiveListActivity list = MarketActiveListActivityTest.open("admin", "admin123");
        tapContent(row(list.listView, activityRow));
        final MarketActSignUpActivity signUp = next(list, MarketActSignUpActivity.class);
        waitFor(() -> signUp.adapter != null && signUp.adapter.getCount() == rows);
        return signUp;
    }

    /** Taps the attendees' 相关 and picks the entry: 0 the leads, 1 the customers, 2 the opportunities. */
    static <T extends Activity> T related(MarketActSignUpActivity signUp, int entry, Class<T> type) {
        signUp.tvRightNext.performClick();
        // The menu is the latest popup the application shadow recorded; entry is passed as both
        // position and id.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) menu.getContentView()).performItemClick(null, entry, entry);
        return next(signUp, type);
    }

    /**
     * Reads the saved state straight from the store by attendee id, so assertions see what the
     * server kept, not what the row shows.
     */
    private String state(String attendee) {
        return server.getStore().find("marketAttendees", "id", attendee).get("stateCode").getAsString();
    }

    /**
     * Counts payment records linked to the attendee, which shows that a refused click followed by
     * a successful one pays only once.
     */
    private int payments(String attendee) {
        return server.getStore().where("marketPayments", "attendeeId", attendee).size();
    }

    /**
     * Resetting after a match matters: the same success text is awaited several times per test,
     * and a stale toast would otherwise satisfy the next wait at once.
     */
    private static void toast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** Waits for the reloaded list to show the attendee's new state. */
    private static void reloaded(final MarketActSignUpActivity signUp, final int position, final String state) throws Exception {
        // The adapter item changes only when the list is reloaded from the server after an action,
        // so this waits for that reload rather than for the click.
        waitFor(() -> state.equals(((MarketActInfo) signUp.adapter.getItem(position)).getStateCode()));
    }

    @Test
    public void attendeesSignUpPayOnceAndCheckIn() throws Exception {
        startServer();
        // Activity row 2's attendees: row 0 not yet signed up (sign up, pay), row 1 paid but not
        // checked in (check in, change payment), row 2 only change payment.
        final MarketActSignUpActivity signUp = attendees(2, 3);
        assertEquals("报名 付费", actions(row(signUp.listView, 0)));
        assertEquals("签到 修改付费", actions(row(signUp.listView, 1)));
        assertEquals("修改付费", actions(row(signUp.listView, 2)));

        // action_0 on an unsigned attendee signs them up and needs confirmation.
        row(signUp.listView, 0).findViewById(R.id.action_0).performClick();
        confirm();
        toast("操作成功");
        assertEquals("已报名未付费", state("1"));
        reloaded(signUp, 0, "已报名未付费");

        // a refused payment, then the same row's button again: the attendee is paid once
        View lilei = row(signUp.listView, 0);
        assertEquals("付费", actions(lilei));
        // Marking the activity terminated in the store makes the server refuse the payment;
        // restoring "in progress" lets the second click succeed.
        server.getStore().find("marketActivities", "id", "1").addProperty("stateCode", "已终止");
        lilei.findViewById(R.id.action_2).performClick();
        toast("活动不在进行中");
        server.getStore().find("marketActivities", "id", "1").addProperty("stateCode", "进行中");
        lilei.findViewById(R.id.action_2).performClick();
        toast("操作成功");
        assertEquals(1, payments("1"));
        assertEquals("已付费未签到", state("1"));
        reloaded(signUp, 0, "已付费未签到");

        // action_1 on the paid attendee checks them in.
        row(signUp.listView, 1).findViewById(R.id.action_1).performClick();
        confirm();
        toast("操作成功");
        assertEquals("已签到", state("2"));
        reloaded(signUp, 1, "已签到");

        // The centre-right title control switches the list, which then holds two rows, the
        // checked-in attendee first with no actions left.
        signUp.getTvCenterRight().performClick();
        waitFor(() -> signUp.adapter.getCount() == 2);
        assertEquals("韩梅梅", text(row(signUp.listView, 0), R.id.market_act_list_item_name));
        assertEquals("已签到", text(row(signUp.listView, 0), R.id.market_act_list_item_status));
        assertEquals("", actions(row(signUp.listView, 0)));
    }

    @Test
    public void picksAttendeesToRecordTheirPaymentsAtOnce() throws Exception {
        startServer();
        final MarketActSignUpActivity signUp = attendees(2, 3);
        // tvRightLast enters batch mode and shows the batch bar; in this mode unpaid rows show
        // their amount in the status column while the checked-in row keeps its state.
        signUp.tvRightLast.performClick();
        waitFor(() -> signUp.findViewById(R.id.market_batch_bar).getVisibility() == View.VISIBLE);
        assertEquals("200元", text(row(signUp.listView, 0), R.id.market_act_list_item_status));
        assertEquals("已签到", text(row(signUp.listView, 2), R.id.market_act_list_item_status));
        // Select all, then pay: the table then holds three payments, and the bar hides once the
        // batch completes.
        signUp.findViewById(R.id.market_batch_all).performClick();
        signUp.findViewById(R.id.market_batch_pay).performClick();
        toast("操作成功");
        assertEquals(3, server.getStore().table("marketPayments").size());
        assertEquals("已付费未签到", state("1"));
        waitFor(() -> signUp.findViewById(R.id.market_batch_bar).getVisibility() == View.GONE);
    }

    @Test
    public void attendeesOfAnActivityNotRunningAreRefused() throws Exception {
        startServer();
        // Activity row 0 is not running: batch mode is hidden, signing up is refused with a toast
        // and the attendee stays not signed up.
        MarketActSignUpActivity signUp = attendees(0, 1);
        assertEquals(View.GONE, signUp.tvRightLast.getVisibility());
        assertEquals("报名 签到", actions(row(signUp.listView, 0)));
        row(signUp.listView, 0).findViewById(R.id.action_0).performClick();
        confirm();
        toast("活动不在进行中");
        assertEquals("未报名", state("4"));
    }

    @Test
    public void activityCustomersAreUnboundFromTheActivity() throws Exception {
        startServer();
        // Entry 1 of the related menu opens the activity's customers.
        CustomerListActivity customers = related(attendees(2, 3), 1, CustomerListActivity.class);
        PullToRefreshListView list = (PullToRefreshListView) customers.findViewById(R.id.customer_list);
        waitFor(() -> list.getRefreshableView().getAdapter().getCount() == 1);
        View xinghe = row(list, 0);
        // The follow-up lapse counts days up to today, so the expected number is computed the same
        // way and the check holds on any day.
        assertEquals("创建时间：2026-11-05", text(xinghe, R.id.market_cust_item_time));
        assertEquals("最近跟进：" + ChronoUnit.DAYS.between(LocalDate.of(2026, 11, 5), LocalDate.now()) + "天",
                text(xinghe, R.id.market_cust_item_lapse));
        assertEquals("编辑 删除", actions(xinghe));
        // action_3 removes the customer from the activity only: the customer record stays but its
        // activityIds becomes an empty array.
        xinghe.findViewById(R.id.action_3).performClick();
        confirm();
        waitFor(() -> list.getRefreshableView().getAdapter().getCount() == 0);
        assertEquals("[]", server.getStore().find("customers", "id", "2").get("activityIds").toString());
    }

    @Test
    public void activityOpportunitiesShowWithoutTheStagePicker() throws Exception {
        startServer();
        OppoOtherActivity oppos = related(attendees(2, 3), 2, OppoOtherActivity.class);
        PullToRefreshListView list = (PullToRefreshListView) oppos.findViewById(R.id.oppo_list);
        waitFor(() -> list.getRefreshableView().getAdapter().getCount() == 1);
        assertEquals("星河科技扩容", text(row(list, 0), R.id.oppo_list_item_name_tv));
        TextView stage = (TextView) row(list, 0).findViewById(R.id.oppo_list_item_status_tv);
        // Index 2 is the right-hand drawable; with no drawable and no click listener the stage
        // cannot be changed from this list.
        assertNull(stage.getCompoundDrawables()[2]);
        assertFalse(stage.hasOnClickListeners());
    }
}
