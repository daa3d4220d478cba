/*
 * Click handler on the marketing promotion screen that opens RegisterPhoneActivity.
 */
package com.elvania.crm.activity;

import android.content.Intent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.elvania.crm.activity.login.RegisterPhoneActivity;

class MarketingPromotionRegisterListener implements View.OnClickListener {
    MarketingPromotionActivity activity;
    
    MarketingPromotionRegisterListener(MarketingPromotionActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        Intent registerIntent = new Intent(activity, RegisterPhoneActivity.class);
        registerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Unlike the login handler, this one does not finish the activity, so Back from
        // registration returns to the promotion screen.
        activity.startActivity(registerIntent);
        NBSEventTraceEngine.onClickEventExit();
    }
}
