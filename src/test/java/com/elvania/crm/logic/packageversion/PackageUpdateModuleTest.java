/*
 * Drives the app's package-update prompt against the local sample server, with the tenant type and
 * package URL rewritten per test, and checks the dialog Robolectric records.
 * startServerWithTenantType patches the sample text before startServer, and mainPager logs in.
 * updateDialog then polls until a showing ConfirmDialog exists. Each button click is judged by the
 * shadow DownloadManager's queued requests, the latest toast or the pager's finishing state. The
 * unmodified sample keeps tenant type 0, which matches the build, so matchingTenantGetsNoDialog
 * expects no dialog at all.
 */
package com.elvania.crm.logic.packageversion;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.widget.TextView;

import com.elvania.crm.AppTestSupport;
import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.isales.saas.crm.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The installed build is a release package (type 0); the tenant's type comes from the data. */
public class PackageUpdateModuleTest extends AppTestSupport {

    /**
     * Plain text replacement: each literal must occur in the sample exactly as written, or the
     * data silently stays unchanged; e.g. type 2 turns the tenant entry into "tenantType": 2, and
     * an empty url erases the package URL entirely.
     */
    private void startServerWithTenantType(int type, String url) throws Exception {
        startServer(sampleText()
                .replace("\"paid\": false, \"tenantType\": 0,", "\"paid\": false, \"tenantType\": " + type + ",")
                .replace("http://127.0.0.1:8080/apk/crm-vip.apk", url));
    }

    /**
     * Returns the first recorded dialog that is both a ConfirmDialog and still showing, or null
     * when none qualifies; dismissed dialogs stay in the recorded list, hence the isShowing check.
     */
    private static ConfirmDialog shownUpdateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ConfirmDialog && dialog.isShowing()) {
                return (ConfirmDialog) dialog;
            }
        }
        return null;
    }

    /**
     * Polls until a showing update dialog exists, then looks it up again to return it.
     */
    private static Dialog updateDialog() throws Exception {
        waitFor(() -> shownUpdateDialog() != null);
        return shownUpdateDialog();
    }

    /**
     * The shadow of this service records enqueued requests, so tests can count and inspect
     * downloads.
     */
    private static DownloadManager downloads() {
        return (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Test
    public void releaseBuildOnVipTenantOffersInstallThatDownloadsTheVipPackage() throws Exception {
        // Clears the shadow's recorded downloads so that the count of 1 below covers only this
        // test's request.
        ShadowDownloadManager.reset();
        startServerWithTenantType(2, "http://127.0.0.1:1/apk/crm-vip.apk");
        MainPagerIndicatorActivity pager = mainPager("admin", "admin123");
        Dialog dialog = updateDialog();
        // The prompt must not be dismissable by back or an outside tap; only its buttons close it.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(pager.getString(R.string.update_package_release_vip),
                ((TextView) dialog.findViewById(R.id.tv_confirm_message)).getText().toString());
        assertEquals(pager.getString(R.string.update_package_later),
                ((TextView) dialog.findViewById(R.id.btn_confirm_cancel)).getText().toString());
        // OK closes the dialog and queues exactly one download, whose URI is the tenant's package
        // URL.
        dialog.findViewById(R.id.btn_confirm_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, shadowOf(downloads()).getRequestCount());
        assertEquals("http://127.0.0.1:1/apk/crm-vip.apk", shadowOf(shadowOf(downloads()).getRequest(0)).getUri().toString());
    }

    @Test
    public void installWithoutUrlOnlyWarns() throws Exception {
        // An empty URL makes OK queue nothing and show an error toast instead.
        startServerWithTenantType(2, "");
        MainPagerIndicatorActivity pager = mainPager("admin", "admin123");
        Dialog dialog = updateDialog();
        dialog.findViewById(R.id.btn_confirm_ok).performClick();
        assertEquals(0, shadowOf(downloads()).getRequestCount());
        // Runs pending main-thread work so the toast is posted before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(pager.getString(R.string.check_version_msg_error_url), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void laterOnUatTenantKeepsTheMainPager() throws Exception {
        // Tenant type 1 gets the UAT wording rather than the VIP one.
        startServerWithTenantType(1, "");
        MainPagerIndicatorActivity pager = mainPager("admin", "admin123");
        Dialog dialog = updateDialog();
        assertEquals(pager.getString(R.string.update_package_release_uat),
                ((TextView) dialog.findViewById(R.id.tv_confirm_message)).getText().toString());
        // "Later" only closes the dialog; the main pager must keep running.
        dialog.findViewById(R.id.btn_confirm_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(pager.isFinishing());
    }

    @Test
    public void matchingTenantGetsNoDialog() throws Exception {
        startServer();
        MainPagerIndicatorActivity pager = mainPager("admin", "admin123");
        // With no dialog to wait for, a fixed pause plus idling the looper gives a late prompt its
        // chance to appear before asserting its absence.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertNull(shownUpdateDialog());
        assertTrue(!pager.isFinishing());
    }
}
