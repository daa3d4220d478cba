package com.elvania.crm.activity.Trail;

import com.elvania.crm.activity.BaseFormActivity;
import com.isales.saas.crm.R;

/**
 * The lead form (extras isEdit, mCustomerId; marketActId for a marketing activity's lead): the
 * lead's fields from the server.
 */
public class TrailCreateActivity extends BaseFormActivity {

    @Override
    public void setItems() {
        recordParams.put("id", getIntent().getStringExtra("mCustomerId"));
        if (getIntent().hasExtra("marketActId")) {
            recordParams.put("marketActId", String.valueOf(getIntent().getExtras().get("marketActId")));
        }
        loadForm(R.string.action_trail_detail);
    }

    @Override
    public int setSaveAction() {
        return R.string.action_trail_save;
    }

    @Override
    public int getTopTitle() {
        return R.string.trail_edit;
    }
}
