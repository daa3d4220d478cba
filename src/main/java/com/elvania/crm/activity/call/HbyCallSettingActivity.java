/*
 * Shows and changes call settings. Both displayed values come from the stored preferences: the
 * bound mobile number from the user detail, and the synchronisation switch. onCreate shows the
 * switch cached in preferences first, then asks the server for it by user id and redraws when that
 * reply arrives. Changing the mobile opens CallBundleMobileAlertDialogFragment. Its callback
 * stores the returned user detail and redraws, or toasts an error. The feedback entry opens
 * CallFeedbackListActivity with a title. showSettings is the one place that turns the preference
 * values into on-screen text.
 */
package com.elvania.crm.activity.call;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.elvania.crm.data.model.UserDetail;
import com.elvania.crm.data.model.call.telephony.SyncDataSwitch;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.call.CallBundleMobileAlertDialogFragment;
import com.google.gson.Gson;
import com.isales.saas.crm.R;

import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * The call settings: the mobile number calls are made from (changed through
 * CallBundleMobileAlertDialogFragment), whether call records are synchronised, and the calls with
 * a feedback.
 */
public class HbyCallSettingActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Starts as the copy cached in preferences. showSettings reads it, and a null value is shown
     * as closed.
     */
    SyncDataSwitch syncDataSwitch;

    PrefercesService preferces;

    private TextView mobileView;

    private TextView syncView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hby_call_setting);
        preferces = MainApplication.getInstance().getPreferces();
        mobileView = (TextView) findViewById(R.id.hby_bound_mobile);
        syncView = (TextView) findViewById(R.id.hby_sync_state);
        findViewById(R.id.hby_change_mobile).setOnClickListener(this);
        findViewById(R.id.hby_feedback_list).setOnClickListener(this);
        // The cached value is shown before the server answers, so the screen has text even if the
        // request fails.
        syncDataSwitch = preferces.getSyncDataSwitch();
        showSettings();

        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", String.valueOf(DataUtils.getUserId()));
        HttpRequestProxy.getInstance().request(SyncDataSwitch.class, R.string.act_call_sync_data_switch, params,
                new SyncDataSwitchCallback(this) {
                    @Override
                    public void success(SyncDataSwitch result) {
                        // showSettings runs after super.success, so it reads whatever that call
                        // leaves in syncDataSwitch and the preferences.
                        super.success(result);
                        showSettings();
                    }
                }, false);
    }

    private void showSettings() {
        UserDetail detail = preferces.getUserDetail();
        // A missing user detail or an empty mobile number is shown as the unbound text.
        String mobile = detail == null ? null : detail.getMobile();
        mobileView.setText(StringUtils.hasLength(mobile) ? mobile : getString(R.string.call_mobile_unbound));
        // Only a non-null switch that reports open shows the open text.
        syncView.setText(syncDataSwitch != null && syncDataSwitch.isOpen()
                ? R.string.call_sync_open : R.string.call_sync_closed);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hby_change_mobile:
                CallBundleMobileAlertDialogFragment dialog = new CallBundleMobileAlertDialogFragment();
                // The dialog starts from the stored user detail, which may be null.
                dialog.setUserDetail(preferces.getUserDetail());
                dialog.setCallback(new SubRequestCallback<UserDetail>() {
                    @Override
                    public void success(UserDetail result) {
                        // Each of the three callback paths dismisses the progress dialog before
                        // doing anything else.
                        Utils.dismissDialog();
                        // The new detail is stored twice: as JSON under SERVICE_USER_DETAIL, and
                        // through setUserDetail. showSettings reads it back through getUserDetail.
                        preferces.put("SERVICE_USER_DETAIL", new Gson().toJson(result));
                        preferces.setUserDetail(result);
                        showSettings();
                    }

                    @Override
                    public void responseError(int errorCode, String errorMessage) {
                        Utils.dismissDialog();
                        Utils.showToast(errorMessage);
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        Utils.dismissDialog();
                        Utils.showToast(R.string.request_error);
                    }
                });
                dialog.show(getFragmentManager(), "bundleMobile");
                break;
            case R.id.hby_feedback_list:
                // CallFeedbackListActivity inherits findView, which uses displayName as its title.
                // With no customer, contact or lead extras, its address narrows only by
                // feedback=1.
                startActivity(new Intent(this, CallFeedbackListActivity.class)
                        .putExtra("displayName", getString(R.string.call_feedback_title)));
                break;
            default:
                break;
        }
    }
}
