package com.elvania.crm.activity.opportunity;

import java.util.Map;

/**
 * The opportunities of one record (extras module, id, name; customerId and customerName for a
 * contact's), without swipe actions.
 */
public class OppoOtherActivity extends OppoListActivity {

    @Override
    protected String getModuleName() {
        return getIntent().getStringExtra("module");
    }

    @Override
    protected void putParams(Map<String, String> params) {
        params.put("module", getModuleName());
        params.put("id", getIntent().getStringExtra("id"));
    }

    @Override
    protected void findView() {
        super.findView();
        topbarTitle.setText(getIntent().getStringExtra("name"));
    }
}
