/*
 * Receives the sync-data switch for SettingActivity. A non-null result is written both to the
 * activity's syncDataSwitch field and to its preferences. Error replies, network failures and a
 * null result all leave both values unchanged.
 */
package com.elvania.crm.activity;

import com.elvania.crm.data.model.call.telephony.SyncDataSwitch;
import com.elvania.crm.retrofit.callback.SubRequestCallback;

import retrofit.RetrofitError;

class SettingSyncDataCallback implements SubRequestCallback<SyncDataSwitch> {
    private SettingActivity activity;

    SettingSyncDataCallback(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success(SyncDataSwitch result) {
        if (result != null) {
            activity.syncDataSwitch = result;
            activity.preferces.setSyncDataSwitch(result);
        }
    }

    @Override
    public void responseError(int errorCode, String errorMessage) {

    }

    @Override
    public void serverFailure(RetrofitError error) {

    }
}
