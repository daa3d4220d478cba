package com.elvania.crm;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.activity.MarketingPromotionActivity;
import com.elvania.crm.activity.StartActivity;
import com.elvania.crm.activity.WhatsNewsActivity;
import com.elvania.crm.activity.customer.CustomerHomePageActivity;
import com.elvania.crm.activity.customer.CustomerListActivity;
import com.elvania.crm.activity.login.PreLoginActivity;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.service.BaseDataUpdateService;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.isales.saas.crm.R;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import crmserver.CrmServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the CRM server's replacement in-process on the sample data (or a
 * test's own), the app pointed at it, and helpers that drive screens the way a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected CrmServer server;

    protected CrmServer startServer(String dataJson) {
        server = CrmServer.start(0, dataJson);
        Config.setBaseUrl(server.getBaseUrl());
        return server;
    }

    protected CrmServer startServer() throws Exception {
        return startServer(sampleText());
    }

    /** The sample data with the tenant's days left and edition replaced. */
    protected CrmServer startServer(int days, String edition) throws Exception {
        return startServer(sampleText().replace("\"serviceDaysAvailable\": 380, \"edition\": \"standard\"",
                "\"serviceDaysAvailable\": " + days + ", \"edition\": \"" + edition + "\""));
    }

    /** The server replacement's sample data, for a test to change before it starts the server. */
    protected static String sampleText() throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/crm-server/sample-data.json")), StandardCharsets.UTF_8);
    }

    protected static JsonObject sampleData() throws Exception {
        return new JsonParser().parse(sampleText()).getAsJsonObject();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
        Config.setBaseUrl(null);
    }

    /** The support library's broadcast manager outlives a test: the next one starts without this one's receivers. */
    @After
    public void dropReceivers() throws Exception {
        Field manager = LocalBroadcastManager.class.getDeclaredField("mInstance");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    /** Runs the main looper until the condition holds; replies arrive from a worker thread. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            ShadowLooper.idleMainLooper();
            try {
                if (condition.call()) {
                    return;
                }
            } catch (RuntimeException notYet) {
                // a view or list not filled yet: look again until the time is up
                if (System.currentTimeMillis() >= end) {
                    throw notYet;
                }
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    protected static String toast() {
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The activity that the given one started last, built and resumed. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        assertTrue("started " + intent.getComponent(), type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the form's field (its key is its tag) and types the text into it. */
    protected static void fill(final Activity form, final String key, String text) throws Exception {
        waitFor(() -> form.getWindow().getDecorView().findViewWithTag(key) != null);
        ((EditText) form.getWindow().getDecorView().findViewWithTag(key)).setText(text);
    }

    /** Taps the form's save; once it has closed, hands its result to the screen that opened it. */
    protected static void save(final Activity form, Activity opener, Intent request) throws Exception {
        form.findViewById(R.id.tv_right_next).performClick();
        waitFor(form::isFinishing);
        shadowOf(opener).receiveResult(request, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    /** Logs in through the login screen and returns the main pager it opens, its address-book load done. */
    protected static MainPagerIndicatorActivity mainPager(String account, String password) throws Exception {
        final Activity login = login(account, password);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        MainPagerIndicatorActivity pager = next(login, MainPagerIndicatorActivity.class);
        loadAddressBook();
        return pager;
    }

    /** Shows the sales tab, the main pager's last. */
    protected static MainPagerIndicatorActivity salesTab(MainPagerIndicatorActivity pager) {
        ViewGroup tabs = (ViewGroup) pager.findViewById(R.id.main_tab_bar);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        ShadowLooper.idleMainLooper();
        return pager;
    }

    /** The sales tab, its customer list, then 示例客户's home page. */
    protected static CustomerHomePageActivity customerHome(MainPagerIndicatorActivity pager) throws Exception {
        salesTab(pager).findViewById(R.id.sales_customer).performClick();
        CustomerListActivity customers = next(pager, CustomerListActivity.class);
        ListView list = ((PullToRefreshListView) customers.findViewById(R.id.customer_list)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ViewGroup row = (ViewGroup) ((ViewGroup) list.getAdapter().getView(i, null, list)).getChildAt(0);
            if ("示例客户".equals(((TextView) row.findViewById(R.id.cust_item_name)).getText().toString())) {
                row.getChildAt(0).performClick();
            }
        }
        CustomerHomePageActivity home = next(customers, CustomerHomePageActivity.class);
        return home;
    }

    /** The host runs the address-book load that the main pager starts. */
    protected static void loadAddressBook() throws Exception {
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertTrue("started " + service, BaseDataUpdateService.class.getName().equals(service.getComponent().getClassName()));
        Robolectric.buildService(BaseDataUpdateService.class, service).create().startCommand(0, 1);
        waitFor(() -> !BaseDataUpdateService.isStarted());
    }

    /** From a first StartActivity through what's new and the login page to the login screen. */
    protected static Activity login(String account, String password) throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Activity whatsNews = next(start, WhatsNewsActivity.class);
        whatsNews.findViewById(R.id.btn_whats_news_done).performClick();
        Activity preLogin = next(whatsNews, PreLoginActivity.class);
        ShadowLooper.idleMainLooper();
        preLogin.findViewById(R.id.btn_pre_login_login).performClick();
        final Activity login = next(preLogin, com.elvania.crm.activity.login.LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_login_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** The promotion screen, as a second start shows it to a user who is not logged in. */
    protected static Activity promotion() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        next(start, WhatsNewsActivity.class).findViewById(R.id.btn_whats_news_done).performClick();
        return next(Robolectric.buildActivity(StartActivity.class).setup().get(), MarketingPromotionActivity.class);
    }

    /** The dialog the pre-check shows over the given screen. */
    protected static android.app.DialogFragment preCheck(final Activity host) throws Exception {
        waitFor(() -> host.getFragmentManager().findFragmentByTag("preCheck") != null);
        return (android.app.DialogFragment) host.getFragmentManager().findFragmentByTag("preCheck");
    }
}
