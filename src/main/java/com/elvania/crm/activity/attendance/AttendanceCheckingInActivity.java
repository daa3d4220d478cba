/*
 * Shows where the user can sign in and lets them sign in, navigate there or open their records. On
 * open, findView asks the server for the attendance place, asks for the fine-location permission
 * if it is missing, and reads the phone's last known position. The two fields place and location
 * are shared by every action: sign needs a position, and navigate needs both fields. The locating
 * choice is kept in preferences under PREF_LBS_PROVIDER and read by every call to locate. The
 * nested Callback turns request errors into toasts and is also used by the records list.
 */
package com.elvania.crm.activity.attendance;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.location.LocationManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.lbs.LBSAppGridAdapter;
import com.elvania.crm.adapter.navigation.NavigationAppGridAdapter;
import com.elvania.crm.data.holder.LBSSdkInfoHolder;
import com.elvania.crm.data.holder.NaviAppDataHolder;
import com.elvania.crm.data.model.PointInfo;
import com.elvania.crm.data.model.attendance.AttendanceRecord;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.map.NavigationUtils;
import com.elvania.crm.widget.guide.AttendanceGuideView;
import com.elvania.crm.widget.lbs.LBSSwitchSDKDialog;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * Sign-in: the tenant's attendance place and where the phone is, by the way of locating the
 * user chose; sign in there, navigate to the place with an installed map app, or see the records.
 */
public class AttendanceCheckingInActivity extends CommonActivity {

    /**
     * Preference key for the chosen provider name: chooseLocating writes it and locate reads it,
     * so the choice outlives the screen.
     */
    static final String PREF_LBS_PROVIDER = "lbs_provider";

    private TextView addressTv;
    private TextView locationTv;
    /**
     * Stays null until the attendance setting request succeeds, and navigate refuses to run until
     * then.
     */
    private PointInfo place;
    /**
     * Null when the provider has no fix or the permission is missing; sign and navigate check for
     * this before they use it.
     */
    private Location location;

    @Override
    protected int getLayoutResID() {
        return R.layout.attendance_checking_in;
    }

    @Override
    protected void findView() {
        super.findView();
        getTopbarTitle().setText(R.string.work_checking_in);
        setTvLeft(R.string.back, 0);
        setTvRightNextText(R.string.attendance_records);
        addressTv = (TextView) findViewById(R.id.attendance_address_tv);
        locationTv = (TextView) findViewById(R.id.attendance_location_tv);
        HttpRequestProxy.getInstance().request(PointInfo.class, R.string.action_attendance_setting, null,
                new Callback<PointInfo>() {
                    @Override
                    public void success(PointInfo result) {
                        place = result;
                        addressTv.setText(result.name);
                    }
                }, false);
        // locate runs right after this request without waiting for the answer, so a first launch
        // without permission shows "no location" until onRequestPermissionsResult locates again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        }
        locate();
        new AttendanceGuideView(this).showAttendance();
    }

    @Override
    protected void setListener() {
        super.setListener();
        findViewById(R.id.attendance_sign_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sign();
            }
        });
        findViewById(R.id.attendance_navi_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigate();
            }
        });
        findViewById(R.id.attendance_lbs_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseLocating();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Relocates whatever the user answered: on refusal the SecurityException path shows "no
        // location" again.
        locate();
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected void onTvRightNextClick() {
        startActivity(new Intent(this, AttendanceListActivity.class));
    }

    /** The last position the chosen provider knows. */
    void locate() {
        // With no stored choice the key is absent and GPS is used.
        String provider = preferces.get(PREF_LBS_PROVIDER);
        if (provider == null) {
            provider = LocationManager.GPS_PROVIDER;
        }
        try {
            // Returns only a cached fix and starts no new positioning, so the result can be null
            // or old.
            location = ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(provider);
        } catch (SecurityException e) {
            // Thrown when the location permission is not granted; this is treated the same as
            // having no fix.
            location = null;
        }
        if (location == null) {
            locationTv.setText(R.string.attendance_no_location);
        } else {
            // The text is built from latitude, longitude and the provider name, in that order.
            locationTv.setText(getString(R.string.attendance_location, location.getLatitude(), location.getLongitude(), provider));
        }
    }

    private void sign() {
        if (location == null) {
            Utils.showToast(R.string.attendance_no_location);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("latitude", String.valueOf(location.getLatitude()));
        params.put("longitude", String.valueOf(location.getLongitude()));
        // The address sent is only the coordinates joined by a comma, for example latitude 31.2
        // and longitude 121.4 give "31.2,121.4".
        params.put("address", location.getLatitude() + "," + location.getLongitude());
        HttpRequestProxy.getInstance().request(AttendanceRecord.class, R.string.action_attendance_sign, params,
                new Callback<AttendanceRecord>() {
                    @Override
                    public void success(AttendanceRecord record) {
                        // The record's isNormal picks the in-range or out-of-range message, and
                        // its distance is passed into that message.
                        Utils.showToast(getString(record.isNormal() ? R.string.attendance_sign_done
                                : R.string.attendance_sign_out_range, record.getDistance()));
                    }
                }, true);
    }

    /** The map apps that can route from here to the attendance place, to choose from. */
    private void navigate() {
        if (location == null || place == null) {
            Utils.showToast(R.string.attendance_no_location);
            return;
        }
        // Builds the starting point from the current fix, with no name.
        PointInfo here = new PointInfo(location.getLatitude(), location.getLongitude(), null);
        final List<NaviAppDataHolder> apps = new ArrayList<NaviAppDataHolder>();
        // A helper may return null, and a null intent is skipped.
        for (Intent intent : new Intent[] {NavigationUtils.naviWithAMap(here, place), NavigationUtils.naviWithBaiduMap(here, place)}) {
            if (intent != null) {
                try {
                    // getPackageInfo throws NameNotFoundException when the intent's package is not
                    // installed, so only installed apps reach the grid; a missing app is logged
                    // and left out.
                    apps.add(new NaviAppDataHolder(getPackageManager().getPackageInfo(intent.getPackage(), 0), intent));
                } catch (PackageManager.NameNotFoundException e) {
                    logger.error(Utils.getStackTrace(e));
                }
            }
        }
        // Shows a toast and no dialog when none of the map apps is installed.
        if (apps.isEmpty()) {
            Utils.showToast(R.string.navi_no_app);
            return;
        }
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.lbs_dialog_app_grid);
        ((TextView) dialog.findViewById(R.id.tv_navi_bottom)).setText(R.string.navi_choose_app);
        GridView grid = (GridView) dialog.findViewById(R.id.gridv_navi_list);
        grid.setAdapter(new NavigationAppGridAdapter(apps, R.layout.navi_app_grid_item));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // The grid position indexes the same apps list the adapter was built from.
                startActivity(apps.get(position).getIntent());
            }
        });
        dialog.show();
    }

    private void chooseLocating() {
        // The two choices offered are GPS and network positioning.
        final LBSSwitchSDKDialog dialog = LBSSwitchSDKDialog.newInstance(Arrays.asList(
                new LBSSdkInfoHolder(R.string.lbs_gps, LocationManager.GPS_PROVIDER),
                new LBSSdkInfoHolder(R.string.lbs_network, LocationManager.NETWORK_PROVIDER)));
        dialog.setOnItemClickListener(new LBSSwitchSDKDialog.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, LBSAppGridAdapter adapter) {
                // The choice is saved before locate runs, so locate reads the new provider at
                // once.
                preferces.put(PREF_LBS_PROVIDER, adapter.getItem(position).getProvider());
                dialog.dismiss();
                locate();
            }
        });
        dialog.show(getFragmentManager(), "lbs");
    }

    /** Errors are shown; a failure to reach the server says the network is down. */
    abstract static class Callback<T> implements SubRequestCallback<T> {
        @Override
        public void responseError(int resultCode, String errorMessage) {
            Utils.showToast(errorMessage);
        }

        @Override
        public void serverFailure(RetrofitError error) {
            Utils.showToast(R.string.network_disable);
        }
    }
}
