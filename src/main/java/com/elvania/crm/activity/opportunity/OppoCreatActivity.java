package com.elvania.crm.activity.opportunity;

import com.elvania.crm.activity.BaseFormActivity;
import com.isales.saas.crm.R;

/**
 * The opportunity form: an opportunity's fields from the server (extras isEdit and oppoId), or a
 * new one's for the customer (customerId, customerName).
 */
public class OppoCreatActivity extends BaseFormActivity {

    @Override
    public void setItems() {
        if (getIntent().getBooleanExtra("isEdit", false)) {
            recordParams.put("id", getIntent().getStringExtra("oppoId"));
        } else {
            recordParams.put("customerId", getIntent().getStringExtra("customerId"));
        }
        loadForm(R.string.action_oppo_detail);
    }

    @Override
    public int setSaveAction() {
        return R.string.action_oppo_save;
    }

    @Override
    public int getTopTitle() {
        return getIntent().getBooleanExtra("isEdit", false) ? R.string.oppo_edit : R.string.oppo_add;
    }
}
