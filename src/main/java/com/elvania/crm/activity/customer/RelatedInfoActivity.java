package com.elvania.crm.activity.customer;

import android.support.v4.app.Fragment;

import com.elvania.crm.activity.CommonNoTopBarActivity;
import com.elvania.crm.fragment.customer.RelatedInfoFragment.RelatedInfoItem;
import com.elvania.crm.fragment.opportunity.OppoCompetitorFragment;
import com.elvania.crm.fragment.opportunity.OppoProductFragment;
import com.isales.saas.crm.R;

/**
 * One section of a record's related info (extras employeeId, module, itemId, itemName, name, type,
 * and unit for products): an opportunity's product lines (type 16) or competitors (type 17).
 */
public class RelatedInfoActivity extends CommonNoTopBarActivity {

    @Override
    protected int getLayoutResID() {
        return R.layout.related_info_activity;
    }

    @Override
    protected void findView() {
        Fragment fragment = null;
        String name = getIntent().getStringExtra("name");
        int type = getIntent().getIntExtra("type", 0);
        if (type == RelatedInfoItem.TYPE_PRODUCT) {
            fragment = OppoProductFragment.newInstance(Long.valueOf(getIntent().getStringExtra("itemId")),
                    getIntent().getStringExtra("unit"), name);
        } else if (type == RelatedInfoItem.TYPE_COMPETITORS) {
            fragment = OppoCompetitorFragment.newInstance(Long.valueOf(getIntent().getStringExtra("itemId")), name);
        }
        if (fragment != null && getSupportFragmentManager().findFragmentById(R.id.related_info_content) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.related_info_content, fragment).commit();
        }
    }
}
