package com.elvania.crm.activity.customer;

import android.support.v4.app.FragmentActivity;

/**
 * A customer's home page (its screen is filled by its own area).
 */
public class CustomerHomePageActivity2 extends FragmentActivity {
}
