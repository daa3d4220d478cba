package com.elvania.crm.activity.customer;

import android.app.Activity;

/**
 * The customer form (extras isEdit, mCustomerId, is_from_market, marketId). Only its entry exists yet: the screens of this area open it with their extras.
 */
public class CustomerCreateActivity extends Activity {
}
