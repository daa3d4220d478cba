package com.elvania.crm.activity.customer;

import com.elvania.crm.data.constant.Common;

/**
 * A high-seas customer's home page, opened from the notification that a customer went back to the high seas.
 */
public class CustomerHomePageActivity2 extends CustomerHomePageActivity {

    @Override
    protected Common.Module getModule() {
        return Common.Module.CUSTOMER_HIGHSEA;
    }
}
