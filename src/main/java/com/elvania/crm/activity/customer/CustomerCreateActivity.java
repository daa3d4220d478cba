package com.elvania.crm.activity.customer;

import com.elvania.crm.activity.BaseFormActivity;
import com.isales.saas.crm.R;

/**
 * The customer form (extras isEdit, mCustomerId, is_from_market, marketId): the customer's fields
 * from the server, saved for a marketing activity's customer with that activity.
 */
public class CustomerCreateActivity extends BaseFormActivity {

    @Override
    public void setItems() {
        recordParams.put("id", getIntent().getStringExtra("mCustomerId"));
        if (getIntent().getBooleanExtra("is_from_market", false) && getIntent().hasExtra("marketId")) {
            recordParams.put("marketId", String.valueOf(getIntent().getLongExtra("marketId", 0)));
        }
        loadForm(R.string.action_customer_detail);
    }

    @Override
    public int setSaveAction() {
        return R.string.action_customer_save;
    }

    @Override
    public int getTopTitle() {
        return R.string.customer_edit;
    }
}
