/*
 * Robolectric tests of the call screen's search box and masking layer, the server-side contact
 * search, call settings, the feedback list and the call records on a customer's home page. Each
 * test starts the local test server, logs in as admin and opens the call screen, or for the last
 * test a customer home page. As in the other call tests, row counts skip header views, dialled()
 * reads the dial intent that a tap records, and the static page size changed here is put back
 * after each test.
 */
package com.elvania.crm.activity.call;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvania.crm.AppTestSupport;
import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.activity.SearchNetWorkActivity;
import com.elvania.crm.activity.customer.CustomerHomePageActivity;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.widget.call.CallBundleMobileAlertDialogFragment;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.isales.saas.crm.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CallSettingsAndSearchTest extends AppTestSupport {

    @After
    public void restorePageSize() {
        DisplayUtil.loadPageSize = 20;
    }

    private static CallHistoryMainActivity open() throws Exception {
        MainPagerIndicatorActivity pager = mainPager("admin", "admin123");
        pager.findViewById(R.id.work_call).performClick();
        return next(pager, CallHistoryMainActivity.class);
    }

    private static void waitRows(final ListView list, final int rows) throws Exception {
        // Header views are subtracted, and a null adapter counts as not yet loaded.
        waitFor(() -> list.getAdapter() != null && list.getCount() - list.getHeaderViewsCount() == rows);
    }

    private static String dialled(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        return intent.getData().getSchemeSpecificPart();
    }

    @Test
    public void theCompanyTabsMaskAndCancelClearTheSearchBox() throws Exception {
        startServer();
        CallHistoryMainActivity activity = open();
        EditText box = activity.findViewById(R.id.xSearch);
        View mask = activity.findViewById(R.id.mask_layer_view);
        // Typing and then clearing the box leaves the mask showing; only a tap on the mask, or
        // cancel, hides it.
        box.setText("张");
        box.setText("");
        assertEquals(View.VISIBLE, mask.getVisibility());
        mask.performClick();
        assertEquals(View.GONE, mask.getVisibility());
        box.setText("张");
        activity.findViewById(R.id.btn_cancel).performClick();
        // Cancel also clears any text still in the box.
        assertEquals("", box.getText().toString());
        assertEquals(View.GONE, mask.getVisibility());
    }

    @Test
    public void searchCallContactsOnTheServerPageByPageAndDial() throws Exception {
        startServer();
        CallHistoryMainActivity activity = open();
        ListView contacts = ((PullToRefreshListView) activity.findViewById(R.id.xlv_call_contact)).getRefreshableView();
        waitRows(contacts, 2);
        // the search bar is the contact list's last header
        contacts.getAdapter().getView(contacts.getHeaderViewsCount() - 1, null, contacts).performClick();
        SearchNetWorkActivity search = next(activity, SearchNetWorkActivity.class);
        PullToRefreshListView results = search.findViewById(R.id.xlv_search_network);
        ListView list = results.getRefreshableView();
        // The page size is lowered only after the contacts tab has loaded, so it affects just the
        // search's paging: one result per request.
        DisplayUtil.loadPageSize = 1;
        ((EditText) search.findViewById(R.id.search_network_input)).setText("示例");
        search.findViewById(R.id.search_network_go).performClick();
        waitRows(list, 1);
        search.onPullUpToRefresh(results);
        waitRows(list, 2);
        // past the last page nothing is added
        search.onPullUpToRefresh(results);
        // The third pull-up finds no more results; the looper is then drained so that any late
        // list update would be counted before the check.
        waitFor(() -> !results.isRefreshing());
        ShadowLooper.idleMainLooper();
        // The count includes one header, so 2 - 1 means the two results found so far.
        assertEquals(2, list.getCount() - 1);
        // a tap on the search bar header calls nobody; on 韩梅梅 her company phone
        list.performItemClick(null, 0, 0);
        assertNull(shadowOf(search).getNextStartedActivity());
        list.performItemClick(null, 2, 2);
        assertEquals("01066660002", dialled(search));
        // a new keyword replaces the rows; a phone number matches too
        ((EditText) search.findViewById(R.id.search_network_input)).setText("0001");
        search.findViewById(R.id.search_network_go).performClick();
        // The new keyword's single match replaces both earlier rows, and it is found by phone
        // number; position 1 is the first row after the header.
        waitRows(list, 1);
        list.performItemClick(null, 1, 1);
        assertEquals("13911110001", dialled(search));
        ((EditText) search.findViewById(R.id.search_network_input)).setText("无此人");
        search.findViewById(R.id.search_network_go).performClick();
        waitToast("没有找到联系人");
        // With no match, a toast appears and the list is left with only its header.
        assertEquals(1, list.getCount());
    }

    @Test
    public void callSettingsLoadTheSyncSwitchAndBindAMobile() throws Exception {
        startServer();
        CallHistoryMainActivity activity = open();
        activity.findViewById(R.id.call_setting).performClick();
        final HbyCallSettingActivity settings = next(activity, HbyCallSettingActivity.class);
        final TextView sync = settings.findViewById(R.id.hby_sync_state);
        // The sync switch state comes from the server, and it is also written to preferences under
        // the key checked next.
        waitFor(() -> "通话记录同步：已开启".equals(sync.getText().toString()));
        assertTrue(MainApplication.getInstance().getPreferces().get("setting_call_sync_device_history").contains("true"));
        TextView mobile = settings.findViewById(R.id.hby_bound_mobile);
        assertEquals("13800000001", mobile.getText().toString());

        settings.findViewById(R.id.hby_change_mobile).performClick();
        // The dialog fragment is added through a transaction, so pending transactions are run
        // before it is looked up by its tag.
        settings.getFragmentManager().executePendingTransactions();
        CallBundleMobileAlertDialogFragment dialog = (CallBundleMobileAlertDialogFragment)
                settings.getFragmentManager().findFragmentByTag("bundleMobile");
        EditText input = dialog.getDialog().findViewById(R.id.et_input_mobile);
        // Spaces alone count as an empty number.
        input.setText("  ");
        dialog.getDialog().findViewById(R.id.dialog_confirm).performClick();
        assertEquals("请输入手机号", toast());
        // Seven digits fail the format check, and the dialog stays open for another try.
        input.setText("1391234");
        dialog.getDialog().findViewById(R.id.dialog_confirm).performClick();
        assertEquals("手机号格式不正确", toast());
        assertTrue(dialog.isAdded());
        input.setText("13912345678");
        dialog.getDialog().findViewById(R.id.dialog_confirm).performClick();
        // A valid number is sent to the server and, once saved, shown on the screen, stored on the
        // user row and written to the cached user details in preferences.
        waitFor(() -> "13912345678".equals(mobile.getText().toString()));
        assertEquals("13912345678", server.getStore().find("users", "userName", "admin").get("mobile").getAsString());
        assertTrue(MainApplication.getInstance().getPreferces().get("SERVICE_USER_DETAIL").contains("13912345678"));
    }

    @Test
    public void feedbackListCallsBack() throws Exception {
        startServer();
        CallHistoryMainActivity activity = open();
        activity.findViewById(R.id.call_setting).performClick();
        HbyCallSettingActivity settings = next(activity, HbyCallSettingActivity.class);
        settings.findViewById(R.id.hby_feedback_list).performClick();
        CallFeedbackListActivity feedback = next(settings, CallFeedbackListActivity.class);
        ListView list = ((PullToRefreshListView) feedback.findViewById(R.id.xlv_call_detail)).getRefreshableView();
        waitRows(list, 1);
        // The feedback row handles its own click, so the adapter's row view is clicked directly
        // and dials the number.
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals("13911110001", dialled(feedback));
    }

    /** A Pro tenant's customer home page lists the customer's calls among its related info. */
    @Test
    public void aCustomersCallsFromItsHomePageCallBack() throws Exception {
        // This overload starts the server with the given arguments, here a Pro tenant, so the
        // customer home page offers call records among its related items.
        startServer(380, "pro");
        MainPagerIndicatorActivity pager = mainPager("admin", "admin123");
        CustomerHomePageActivity home = customerHome(pager);
        ListView related = ((PullToRefreshListView) home.findViewById(R.id.relatedinfo_list)).getRefreshableView();
        // task, mail, then the call records
        related.performItemClick(null, related.getHeaderViewsCount() + 2, 0);
        CallDetailActivity detail = next(home, CallDetailActivity.class);
        ListView calls = ((PullToRefreshListView) detail.findViewById(R.id.xlv_call_detail)).getRefreshableView();
        waitRows(calls, 2);
        assertEquals("示例客户", ((TextView) detail.findViewById(R.id.call_detail_title)).getText().toString());
        // The first call's row dials the number of that call.
        calls.getAdapter().getView(0, null, calls).performClick();
        assertEquals("13911110002", dialled(detail));
    }
}
