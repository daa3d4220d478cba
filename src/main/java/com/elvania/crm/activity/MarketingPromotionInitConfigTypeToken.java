/*
 * Gson TypeToken subclass that captures the generic type Result<InitConfigInfo> so the init-config
 * reply can be parsed; the listener field is only stored.
 */
package com.elvania.crm.activity;

import com.google.gson.reflect.TypeToken;
import com.elvania.crm.data.model.InitConfigInfo;
import com.elvania.crm.data.model.Result;

class MarketingPromotionInitConfigTypeToken extends TypeToken<Result<InitConfigInfo>> {
    MarketingPromotionInitConfigListener clickListener;
    
    MarketingPromotionInitConfigTypeToken(MarketingPromotionInitConfigListener clickListener) {
        this.clickListener = clickListener;
    }
}
