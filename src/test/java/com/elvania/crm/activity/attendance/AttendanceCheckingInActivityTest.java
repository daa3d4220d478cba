/*
 * Runs the attendance screen with two faked location providers and checks sign-in distances, the
 * hand-off to navigation, and the switch of locating source. GPS and network last-known positions
 * are set before login so the screen reads its location from them. Navigation first finds no app;
 * then two packages are registered that each answer a view intent on their own URI scheme, and
 * each chooser pick starts one of them with a route from the current position to the office.
 * Switching to the second locating entry moves the position to the network provider's, which
 * changes the next sign-in distance and the newest record row.
 */
package com.elvania.crm.activity.attendance;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvania.crm.AppTestSupport;
import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.widget.lbs.LBSSwitchSDKDialog;
import com.isales.saas.crm.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AttendanceCheckingInActivityTest extends AppTestSupport {

    private static Location at(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * Resetting first ensures the toast that is awaited and returned is the one raised by this
     * tap.
     */
    private static String toastAfter(Runnable tap) throws Exception {
        ShadowToast.reset();
        tap.run();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Registers a package with one RouteActivity whose filter accepts ACTION_VIEW,
     * CATEGORY_DEFAULT and the given scheme, so a view intent on that scheme resolves to it.
     */
    private static void install(String packageName, String scheme) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName route = new ComponentName(info.packageName, info.packageName + ".RouteActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(route);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(route, filter);
    }

    @Test
    public void signInNavigateAndSwitchLocating() throws Exception {
        startServer();
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted so the screen may read the providers.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS position is 0.0003° of latitude from the office at 39.9087, about 33 m, the
        // distance the first sign-in reports; the network position at 39.95 is 0.0413° away, about
        // 4592 m.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(LocationManager.GPS_PROVIDER, 39.9090, 116.3975));
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(LocationManager.NETWORK_PROVIDER, 39.95, 116.3975));

        MainPagerIndicatorActivity pager = mainPager("admin", "admin123");
        pager.findViewById(R.id.work_checking_in).performClick();
        ActivityController<AttendanceCheckingInActivity> host = Robolectric.buildActivity(
                AttendanceCheckingInActivity.class, shadowOf(pager).getNextStartedActivity()).setup();
        final AttendanceCheckingInActivity attendance = host.get();
        waitFor(() -> "示例公司总部".equals(((TextView) attendance.findViewById(R.id.attendance_address_tv)).getText().toString()));

        assertEquals("签到成功，距考勤地点33米", toastAfter(() -> attendance.findViewById(R.id.attendance_sign_btn).performClick()));
        // With no navigation app installed, tapping navigate only raises the navi_no_app toast.
        assertEquals(attendance.getString(R.string.navi_no_app), toastAfter(() -> attendance.findViewById(R.id.attendance_navi_btn).performClick()));

        install("com.autonavi.minimap", "androidamap");
        install("com.baidu.BaiduMap", "bdapp");
        attendance.findViewById(R.id.attendance_navi_btn).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        GridView apps = (GridView) chooser.findViewById(R.id.gridv_navi_list);
        // The chooser lists both registered packages; item 1 is the second one registered.
        assertEquals(2, apps.getAdapter().getCount());
        shadowOf(apps).populateItems();
        shadowOf(apps).performItemClick(1);
        Intent baidu = shadowOf(attendance).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", baidu.getPackage());
        // The latitude 39.9090 is written as 39.909, the shortest decimal form of the double.
        assertEquals("bdapp://map/direction?origin=latlng:39.909,116.3975|name:我的位置&destination=latlng:39.9087,116.3975|name:示例公司总部&mode=driving&src=销售管家",
                baidu.getDataString());
        attendance.findViewById(R.id.attendance_navi_btn).performClick();
        apps = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridv_navi_list);
        shadowOf(apps).populateItems();
        shadowOf(apps).performItemClick(0);
        Intent route = shadowOf(attendance).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", route.getPackage());
        // Only the prefix is checked, so parameters after dname do not affect the result.
        assertTrue(route.getDataString(), route.getDataString().startsWith("androidamap://route?sourceApplication=销售管家&slat=39.909&slon=116.3975&sname=我的位置&dlat=39.9087&dlon=116.3975&dname=示例公司总部"));

        attendance.findViewById(R.id.attendance_lbs_btn).performClick();
        // The lbs dialog is shown through posted work, so the looper is idled before the fragment
        // is looked up.
        ShadowLooper.idleMainLooper();
        LBSSwitchSDKDialog lbs = (LBSSwitchSDKDialog) attendance.getFragmentManager().findFragmentByTag("lbs");
        GridView sdks = (GridView) lbs.getDialog().findViewById(R.id.gridv_navi_list);
        shadowOf(sdks).populateItems();
        shadowOf(sdks).performItemClick(1);
        // The chosen locating entry takes effect through posted work, so the looper is idled
        // before the location text is read.
        ShadowLooper.idleMainLooper();
        assertTrue(((TextView) attendance.findViewById(R.id.attendance_location_tv)).getText().toString().contains("39.95"));
        assertEquals("已签到，不在考勤范围内（4592米）", toastAfter(() -> attendance.findViewById(R.id.attendance_sign_btn).performClick()));

        attendance.findViewById(R.id.tv_right_next).performClick();
        final Activity records = next(attendance, AttendanceListActivity.class);
        waitFor(() -> ((ListView) records.findViewById(R.id.attendance_list_lv)).getAdapter() != null);
        ListView list = (ListView) records.findViewById(R.id.attendance_list_lv);
        assertEquals(2, list.getAdapter().getCount());
        // The newest record, signed with the network position, comes first and ends with its
        // coordinates and 4592m.
        assertTrue(list.getAdapter().getItem(0).toString().endsWith("39.95,116.3975  4592m"));

        // Turned while the locating grid shows, the screen comes back without an empty grid.
        attendance.findViewById(R.id.attendance_lbs_btn).performClick();
        ShadowLooper.idleMainLooper();
        // recreate rebuilds the activity as on a rotation while the lbs dialog shows; the dialog
        // must not come back, so no empty grid is left on screen.
        Activity turned = host.recreate().get();
        ShadowLooper.idleMainLooper();
        assertNull(turned.getFragmentManager().findFragmentByTag("lbs"));
    }
}
