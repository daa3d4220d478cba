/*
 * Robolectric tests of the call screen's tabs: call records, recent call contacts, the company
 * address book, departments and the phone's own contacts. Each test starts the local test server,
 * logs in, opens the call screen from the work tab and finds each tab's fragment by class. Network
 * failure is simulated by pointing the app's base URL at an address where nothing answers and then
 * restoring the server's URL. Paging tests shrink the static page size, which the @After method
 * puts back so that later tests see the usual value. Row helpers skip header views, and dialled()
 * reads the dial intent that a tap records.
 */
package com.elvania.crm.activity.call;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.elvania.crm.AppTestSupport;
import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.activity.SearchActivity;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.fragment.CompanyContactsFragment;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.sortlist.SideBar;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.isales.saas.crm.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CallHistoryMainActivityTest extends AppTestSupport {

    /** A server address where nothing answers: the network is down. */
    private static final String DOWN = "http://127.0.0.1:1";

    @After
    public void restorePageSize() {
        // The page size is a static field shared by every test in the process, so a test that sets
        // it to 1 would otherwise change the paging of the tests after it.
        DisplayUtil.loadPageSize = 20;
    }

    /** Logs in as the account and opens the call screen from the work tab. */
    private static CallHistoryMainActivity open(String account, String password) throws Exception {
        MainPagerIndicatorActivity pager = mainPager(account, password);
        pager.findViewById(R.id.work_call).performClick();
        return next(pager, CallHistoryMainActivity.class);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T tab(CallHistoryMainActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no tab " + type);
    }

    private static void waitRows(final ListView list, final int rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getCount includes header views such as a search bar, so they are subtracted: one
                // header plus ten records gives a count of 11 and thus 10 rows. A null adapter
                // means nothing has loaded yet and counts as not ready.
                return list.getAdapter() != null && list.getCount() - list.getHeaderViewsCount() == rows;
            }
        });
    }

    private static String dialled(CallHistoryMainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Each call consumes the next recorded start, so two taps need two calls to read the two
        // numbers in order.
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        // For a tel: URI, the scheme-specific part is the bare number.
        return intent.getData().getSchemeSpecificPart();
    }

    private static void tapRow(ListView list, int row) {
        // A row index is shifted past the headers to get the adapter position.
        int position = list.getHeaderViewsCount() + row;
        android.view.View view = list.getAdapter().getView(position, null, list);
        // Some lists handle taps on the row view itself and set no item click listener, so the tap
        // goes to the view; otherwise it goes through the list's item click.
        if (list.getOnItemClickListener() == null) {
            view.performClick();
        } else {
            list.performItemClick(view, position, position);
        }
    }

    /** The sample data with 9 more call records of the admin: 11 in all. */
    private static String moreCallRecords() throws Exception {
        JsonObject data = sampleData();
        // i runs from 10 to 18, adding nine outgoing calls with distinct callee numbers and dates,
        // on top of the sample data's records.
        for (int i = 10; i < 19; i++) {
            data.getAsJsonArray("callRecords").add(new JsonParser().parse("{\"owner\":\"admin\",\"displayName\":\"客户" + i
                    + "\",\"callerNbr\":\"1380000\",\"calleeNbr\":\"13700000" + i + "\",\"callOut\":true,\"startTime\":\"2026-11-" + i + "\"}"));
        }
        return data.toString();
    }

    @Test
    public void callRecordsPageReloadAndCallBack() throws Exception {
        startServer(moreCallRecords());
        CallHistoryMainActivity activity = open("admin", "admin123");
        CallHistoryListFragment records = tab(activity, CallHistoryListFragment.class);
        ListView list = records.callHistoryListView.getRefreshableView();
        // The first page shows ten records, a pull-up adds the eleventh, and a pull-down starts
        // over at the first page.
        waitRows(list, 10);
        records.onPullUpToRefresh(records.callHistoryListView);
        waitRows(list, 11);
        records.onPullDownToRefresh(records.callHistoryListView);
        waitRows(list, 10);
        // newest first: the incoming call of 12-02 is called back on the caller's number
        tapRow(list, 0);
        assertEquals("13911110002", dialled(activity));
        tapRow(list, 1);
        assertEquals("13911110001", dialled(activity));
    }

    @Test
    public void aFailedLoadMoreAsksForTheSamePageAgain() throws Exception {
        startServer(moreCallRecords());
        // With a page size of 1, the recent contacts come one per request.
        DisplayUtil.loadPageSize = 1;
        CallHistoryMainActivity activity = open("admin", "admin123");
        final CallHistoryListFragment records = tab(activity, CallHistoryListFragment.class);
        final CallContactFragment contacts = tab(activity, CallContactFragment.class);
        waitRows(records.callHistoryListView.getRefreshableView(), 10);
        waitRows(contacts.contactListView.getRefreshableView(), 1);
        // From here every request fails, so both pull-ups fail.
        Config.setBaseUrl(DOWN);
        records.onPullUpToRefresh(records.callHistoryListView);
        contacts.onPullUpToRefresh(contacts.contactListView);
        // The records task has run to its end and the contacts task has been cleared, so both
        // failures are complete before the URL is restored.
        waitFor(() -> records.remoteDataTask.getStatus() == AsyncTask.Status.FINISHED && contacts.remoteContactDataTask == null);
        Config.setBaseUrl(server.getBaseUrl());
        // The same pull-ups are repeated; they reach the 11th record and the 2nd contact only if
        // the failed attempt did not move on to the next page.
        records.onPullUpToRefresh(records.callHistoryListView);
        contacts.onPullUpToRefresh(contacts.contactListView);
        waitRows(records.callHistoryListView.getRefreshableView(), 11);
        waitRows(contacts.contactListView.getRefreshableView(), 2);
    }

    @Test
    public void anEndedCallReloadsTheCallRecords() throws Exception {
        startServer();
        CallHistoryMainActivity activity = open("admin", "admin123");
        ListView list = tab(activity, CallHistoryListFragment.class).callHistoryListView.getRefreshableView();
        waitRows(list, 2);
        // The record is put straight into the store, so only a reload can bring it into the list.
        server.getStore().insert("callRecords", new JsonParser().parse("{\"owner\": \"admin\", \"displayName\": \"李雷\", "
                + "\"callerNbr\": \"13800000001\", \"calleeNbr\": \"13911110001\", \"callOut\": true, \"startTime\": \"2026-12-05 09:00\"}").getAsJsonObject());
        // A phone-state broadcast with the idle state stands for a call that has ended, and it
        // makes the list reload to three rows.
        activity.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        waitRows(list, 3);
    }

    @Test
    public void recentContactsWithTheNetworkDownOfferARetryThatReloads() throws Exception {
        startServer();
        MainPagerIndicatorActivity pager = mainPager("admin", "admin123");
        // The URL is switched after login, so only the call screen's own loads fail.
        Config.setBaseUrl(DOWN);
        pager.findViewById(R.id.work_call).performClick();
        final PullToRefreshListView contacts = tab(next(pager, CallHistoryMainActivity.class), CallContactFragment.class).contactListView;
        waitFor(() -> "数据加载失败".equals(contacts.getEmptyView().getText().toString()));
        Config.setBaseUrl(server.getBaseUrl());
        // A tap on the empty view retries the load, now against the working server.
        contacts.getEmptyView().performClick();
        waitRows(contacts.getRefreshableView(), 2);
    }

    @Test
    public void recentContactsPageAndDial() throws Exception {
        startServer();
        DisplayUtil.loadPageSize = 1;
        CallHistoryMainActivity activity = open("admin", "admin123");
        CallContactFragment contacts = tab(activity, CallContactFragment.class);
        ListView list = contacts.contactListView.getRefreshableView();
        waitRows(list, 1);
        contacts.onPullUpToRefresh(contacts.contactListView);
        waitRows(list, 2);
        tapRow(list, 0);
        assertEquals("13911110001", dialled(activity));
        tapRow(list, 1);
        assertEquals("01066660002", dialled(activity));
    }

    @Test
    public void serverDownShowsRetryAndNoContacts() throws Exception {
        startServer();
        MainPagerIndicatorActivity pager = mainPager("zhang", "zhang123");
        // The server is stopped after login, so every tab of the call screen fails to load.
        server.stop();
        pager.findViewById(R.id.work_call).performClick();
        CallHistoryMainActivity activity = next(pager, CallHistoryMainActivity.class);
        final PullToRefreshListView records = tab(activity, CallHistoryListFragment.class).callHistoryListView;
        final PullToRefreshListView contacts = tab(activity, CallContactFragment.class).contactListView;
        final PullToRefreshListView phone = activity.findViewById(R.id.xlv_phone_contact);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The records tab shows the failure text, the contacts tab stops refreshing with
                // its empty view visible, and the phone-contacts tab, with no contacts provider
                // set up here, shows its no-contacts text.
                return "数据加载失败".equals(records.getEmptyView().getText().toString()) && !contacts.isRefreshing()
                        && contacts.getEmptyView().getVisibility() == android.view.View.VISIBLE
                        && "手机通讯录中没有联系人".equals(phone.getEmptyView().getText().toString());
            }
        });
        // The retry prompt is the second child of the records tab's empty view.
        TextView retry = (TextView) records.getEmptyView().getChildAt(1);
        assertEquals("点击重试", retry.getText().toString());
    }

    @Test
    public void companyAddressBookSyncsAndDials() throws Exception {
        startServer();
        CallHistoryMainActivity activity = open("admin", "admin123");
        CompanyContactsFragment company = tab(activity, CompanyContactsFragment.class);
        final PullToRefreshListView view = activity.findViewById(R.id.xlv_contacts);
        ListView list = view.getRefreshableView();
        // loaded at login: Wang Wei, then 管理员 and 张三's landline and mobile rows; 赵六 has no number
        waitRows(list, 4);
        // a pull-down syncs it again: 张三's landline is gone
        server.getStore().find("employees", "id", "2").addProperty("phone", "");
        company.onRefresh(view);
        waitRows(list, 3);
        assertTrue(!view.isRefreshing());
        SideBar sideBar = activity.findViewById(R.id.sideBar);
        // The side bar is given a size by hand because it is never laid out on screen; the touch
        // height is chosen to land on the letter W.
        sideBar.layout(0, 0, 20, 280);
        sideBar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 235, 0));
        assertEquals("W", ((TextView) activity.findViewById(R.id.tv)).getText().toString());
        // Touching a letter selects the first row under it, which is the first position after the
        // headers.
        assertEquals(list.getHeaderViewsCount(), list.getSelectedItemPosition());
        tapRow(list, 0);
        assertEquals("13800000003", dialled(activity));
    }

    @Test
    public void departmentsListTheirColleaguesToCall() throws Exception {
        startServer();
        CallHistoryMainActivity activity = open("admin", "admin123");
        activity.findViewById(R.id.ll_department).performClick();
        final CallDepartmentActivity departments = next(activity, CallDepartmentActivity.class);
        final ListView list = departments.findViewById(R.id.department_list);
        waitRows(list, 2);
        // The department list holds plain strings, which the assertions read directly from the
        // adapter.
        assertEquals("销售部", list.getAdapter().getItem(0));
        // Tapping a department replaces the list with its colleagues, each shown as name and
        // number; tapping a colleague dials that number.
        list.performItemClick(null, 0, 0);
        assertEquals("张三  01099990002", list.getAdapter().getItem(1));
        list.performItemClick(null, 1, 1);
        Intent dial = shadowOf(departments).getNextStartedActivity();
        assertEquals("tel:01099990002", dial.getDataString());
        // Back returns from the colleagues to the department list instead of leaving the screen.
        departments.onBackPressed();
        assertEquals("技术部", list.getAdapter().getItem(1));
    }

    @Test
    public void phoneContactsFromTheProviderAndTheirSearch() throws Exception {
        startServer();
        // The fake provider is registered under the contacts authority, so the app's phone-contact
        // query reaches it.
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
        CallHistoryMainActivity activity = open("admin", "admin123");
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.xlv_phone_contact)).getRefreshableView();
        waitRows(list, 2);
        // The provider returns Zhao Min first, yet Alice's number is dialled from row 0, so the
        // list is reordered rather than kept in cursor order.
        tapRow(list, 0);
        assertEquals("13600000001", dialled(activity));
        // the search bar searches the phone's contacts
        list.getAdapter().getView(list.getHeaderViewsCount() - 1, null, list).performClick();
        SearchActivity search = next(activity, SearchActivity.class);
        ((TextView) search.findViewById(R.id.search_input)).setText("MIN");
        ListView found = search.findViewById(R.id.search_list);
        assertEquals(1, found.getCount());
        assertEquals("Zhao Min  13600000002", found.getAdapter().getItem(0));
        found.performItemClick(null, 0, 0);
        assertEquals("tel:13600000002", shadowOf(search).getNextStartedActivity().getDataString());
    }

    public static class FakeContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The query ignores the URI, selection and order, and returns the same two rows for
            // any call. Each row has two values, so the caller's projection must name exactly two
            // columns, name then number; otherwise MatrixCursor.addRow throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {"Zhao Min", "13600000002"});
            cursor.addRow(new Object[] {"Alice", "13600000001"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining methods do nothing, and the tests only query.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
