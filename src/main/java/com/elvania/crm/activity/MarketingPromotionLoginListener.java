/*
 * Click handler on the marketing promotion screen that opens LoginActivity.
 */
package com.elvania.crm.activity;

import android.content.Intent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.elvania.crm.activity.login.LoginActivity;

class MarketingPromotionLoginListener implements View.OnClickListener {
    MarketingPromotionActivity activity;
    
    MarketingPromotionLoginListener(MarketingPromotionActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        Intent loginIntent = new Intent(activity, LoginActivity.class);
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(loginIntent);
        // finish runs after startActivity, so the promotion screen leaves the back stack and Back
        // from login does not return to it.
        activity.finish();
        NBSEventTraceEngine.onClickEventExit();
    }
}
