/*
 * Handles the reply to the init-config request sent from the marketing promotion screen. A
 * non-null result is saved twice in the activity's preferences, once through setInitConfigInfo and
 * once as Gson JSON under INIT_CONFIG_INFO, and then ExperienceLoginActivity is opened. A network
 * failure only shows a toast, and an error reply does nothing.
 */
package com.elvania.crm.activity;

import android.content.Intent;

import com.google.gson.Gson;
import com.isales.saas.crm.R;
import com.elvania.crm.activity.login.ExperienceLoginActivity;
import com.elvania.crm.data.model.InitConfigInfo;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.util.Utils;

import retrofit.RetrofitError;

class MarketingPromotionInitConfigCallback implements SubRequestCallback<InitConfigInfo> {
    MarketingPromotionInitConfigListener clickListener;
    
    MarketingPromotionInitConfigCallback(MarketingPromotionInitConfigListener clickListener) {
        this.clickListener = clickListener;
    }
    
    @Override
    public void success(InitConfigInfo result) {
        // A null result leaves the preferences unchanged and opens no screen.
        if (result != null) {
            clickListener.activity.preferces.setInitConfigInfo(result);
            clickListener.activity.preferces.put("INIT_CONFIG_INFO", new Gson().toJson(result));
            Intent intent = new Intent(clickListener.activity, ExperienceLoginActivity.class);
            // CLEAR_TOP closes any activities that sit above an existing ExperienceLoginActivity
            // in the task.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            clickListener.activity.startActivity(intent);
        }
        
    }
    
    @Override
    public void responseError(int errorCode, String errorMessage) {
    
    }
    
    @Override
    public void serverFailure(RetrofitError error) {
        Utils.showToast(R.string.network_disable);
    }
}
