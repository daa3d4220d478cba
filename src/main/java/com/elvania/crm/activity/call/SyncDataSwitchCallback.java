/*
 * Receives the sync-data switch fetched from the server and stores it on HbyCallSettingActivity.
 * success always assigns the value to the activity's field, even when it is null, but saves it to
 * the activity's preferences only when it is not null. Response errors and server failures are
 * ignored, which leaves both untouched.
 */
package com.elvania.crm.activity.call;

import com.elvania.crm.data.model.call.telephony.SyncDataSwitch;
import com.elvania.crm.retrofit.callback.SubRequestCallback;

import retrofit.RetrofitError;

class SyncDataSwitchCallback implements SubRequestCallback<SyncDataSwitch> {
    final HbyCallSettingActivity activity;

    SyncDataSwitchCallback(HbyCallSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success(SyncDataSwitch syncDataSwitch) {
        // 从服务器获取数据
        activity.syncDataSwitch = syncDataSwitch;
        if (syncDataSwitch != null) {
            activity.preferces.setSyncDataSwitch(syncDataSwitch);
        }
    }

    @Override
    public void responseError(int resultCode, String errorMessage) {
    }

    @Override
    public void serverFailure(RetrofitError error) {
    }
}
