package com.elvania.crm.activity;

import com.elvania.crm.data.model.InitConfigInfo;
import com.elvania.crm.retrofit.RequestResult;
import com.isales.saas.crm.R;

/**
 * The promotion screen for a user who is not logged in: log in, register, or try the app.
 */
public class MarketingPromotionActivity extends CommonNoTopBarActivity {

    RequestResult<InitConfigInfo> iniConfigRequestResult;

    @Override
    protected int getLayoutResID() {
        return R.layout.marketing_promotion;
    }

    @Override
    protected void setListener() {
        findViewById(R.id.btn_promotion_login).setOnClickListener(new MarketingPromotionLoginListener(this));
        findViewById(R.id.btn_promotion_register).setOnClickListener(new MarketingPromotionRegisterListener(this));
        findViewById(R.id.btn_promotion_try).setOnClickListener(new MarketingPromotionInitConfigListener(this));
    }
}
