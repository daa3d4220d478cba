/*
 * Drives the login screen against the test server and checks what each outcome leaves behind. A
 * successful login fills the preferences with session, tenant and user detail, and the next
 * StartActivity goes straight to the main pager. Once logged in, work-report screens must name
 * colleagues, which shows the address book was fetched. A wrong password and a stopped server each
 * raise a toast and leave no stored login or started screen. Empty fields are rejected before any
 * request, so that test never starts a server.
 */
package com.elvania.crm.activity;

import android.app.Activity;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.elvania.crm.AppTestSupport;
import com.elvania.crm.activity.Count.CountFilterActivity;
import com.elvania.crm.activity.workreport.WorkReportDetailActivity;
import com.elvania.crm.activity.workreport.WorkReportTipsActivity;
import com.elvania.crm.data.model.ManageUser;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshExpandableListView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.isales.saas.crm.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.elvania.crm.ListRows.content;
import static com.elvania.crm.ListRows.row;
import static com.elvania.crm.ListRows.text;
import static com.elvania.crm.ListRows.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestSupport {

    @Test
    public void loginStoresTheSessionAndOpensTheMainPager() throws Exception {
        startServer();
        mainPager("admin", "admin123");

        PrefercesService preferces = MainApplication.getInstance().getPreferces();
        assertEquals(Long.valueOf(1), preferces.getLogin().getUserId());
        assertNotNull(preferces.getLogin().getCode());
        assertEquals("示例公司", preferces.getTenant().getServicesname());
        assertEquals("13800000001", preferces.getUserDetail().getMobile());
        // The stored login record holds the session code but must not contain the plain password
        // text.
        assertFalse(preferces.get("LOGIN_INFO").contains("admin123"));

        // The next start goes straight to the main pager.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // A fresh StartActivity must hand over to MainPagerIndicatorActivity, showing the stored
        // session alone is enough to skip the login screen.
        next(start, MainPagerIndicatorActivity.class);
    }

    @Test
    public void addressBookLoadsAfterLoginSoColleaguesAreNamed() throws Exception {
        startServer();
        MainPagerIndicatorActivity pager = mainPager("admin", "admin123");
        // a colleague's report: its log names the writer
        pager.findViewById(R.id.work_report_tips_pre_layout).performClick();
        Activity tips = next(pager, WorkReportTipsActivity.class);
        ListView list = ((PullToRefreshListView) tips.findViewById(R.id.report_list)).getRefreshableView();
        waitRows(list, 1);
        content(row(list, 0)).performClick();
        // The report list starts the detail for a result, so the detail is built here from the
        // intent that was recorded.
        Activity detail = Robolectric.buildActivity(WorkReportDetailActivity.class,
                shadowOf(tips).getNextStartedActivityForResult().intent).setup().get();
        ListView logs = ((PullToRefreshListView) detail.findViewById(R.id.work_report_detail_logs)).getRefreshableView();
        waitRows(logs, 2);
        // The writer's name on the first log row can only read as the colleague's if the address
        // book was loaded.
        assertEquals("张三", text(row(logs, 0), R.id.work_report_log_item_name));
        // the statistics' subordinate picker lists the user first
        pager.findViewById(R.id.work_report_statistic_layout).performClick();
        Activity statistics = next(pager, WorkReportTipsActivity.class);
        statistics.findViewById(R.id.work_report_count_filter).performClick();
        Activity filter = next(statistics, CountFilterActivity.class);
        filter.findViewById(R.id.count_filter_user).performClick();
        // Idling the main looper runs the work posted by the click before the picker list is
        // looked up.
        ShadowLooper.idleMainLooper();
        ExpandableListView users = ((PullToRefreshExpandableListView) filter.findViewById(R.id.count_active_type_frag_listview))
                .getRefreshableView();
        // The adapter arrives asynchronously, so the wait covers both a missing adapter and an
        // empty group list.
        waitFor(() -> users.getExpandableListAdapter() != null && users.getExpandableListAdapter().getGroupCount() > 0);
        assertEquals("管理员", ((ManageUser) users.getExpandableListAdapter().getChild(0, 0)).getDisplayName());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        startServer();
        final Activity login = login("admin", "wrong");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // Nothing is stored when the server refuses the credentials.
        assertNull(MainApplication.getInstance().getPreferces().getLogin());
    }

    @Test
    public void unreachableServerSaysTheNetworkIsUnavailable() throws Exception {
        // The server is started and stopped at once, so the login request cannot reach it, and
        // clearing the shared field leaves no reference to the stopped instance.
        startServer().stop();
        server = null;
        final Activity login = login("admin", "admin123");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
        // No screen was opened after the failed request.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsAreNotSent() throws Exception {
        Activity login = login("admin", "");
        // Idling the main looper runs any posted work so the validation toast is in place before
        // it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        assertTrue(!login.isFinishing());
    }
}
