package com.elvania.crm.activity.customer;

import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.customer.saas.Customer;

/**
 * The home page of a nearby customer that a notification hands on whole (extra "data"); one with no owner
 * is a high-seas customer.
 */
public class SystemNearCustomActivity extends CustomerHomePageActivity {

    private Customer customer() {
        return (Customer) getIntent().getSerializableExtra("data");
    }

    @Override
    protected Common.Module getModule() {
        return customer().getOwnerId() == null ? Common.Module.CUSTOMER_HIGHSEA : Common.Module.CUSTOMER;
    }

    @Override
    protected void findView() {
        getIntent().putExtra("custId", String.valueOf(customer().getId())).putExtra("custName", customer().getName());
        super.findView();
    }
}
