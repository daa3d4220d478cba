/*
 * Click handler that asks the server for the init config on behalf of MarketingPromotionActivity.
 * Each click first cancels any request still held in the activity's iniConfigRequestResult. It
 * then sends an act_init_config request with no parameters, parses the reply as
 * Result<InitConfigInfo> and passes it to MarketingPromotionInitConfigCallback.
 */
package com.elvania.crm.activity;

import android.view.View;

import com.isales.saas.crm.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.elvania.crm.retrofit.http.HttpRequestProxy;

class MarketingPromotionInitConfigListener implements View.OnClickListener {
    MarketingPromotionActivity activity;
    
    MarketingPromotionInitConfigListener(MarketingPromotionActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Cancelling before sending keeps only one request tracked, so repeated taps do not leave
        // older requests pending.
        if (activity.iniConfigRequestResult != null) {
            activity.iniConfigRequestResult.cancle();
            activity.iniConfigRequestResult = null;
        }
        activity.iniConfigRequestResult = HttpRequestProxy
                .getInstance().request(
                        new MarketingPromotionInitConfigTypeToken(
                                MarketingPromotionInitConfigListener.this).getType(),
                        R.string.act_init_config, null,
                        new MarketingPromotionInitConfigCallback(
                                MarketingPromotionInitConfigListener.this), true);
        NBSEventTraceEngine.onClickEventExit();
    }
}
