package com.elvania.crm.activity.customer;

import android.support.v4.app.FragmentActivity;

/**
 * A contact's home page (its screen is filled by its own area).
 */
public class ContactMainActivity2 extends FragmentActivity {
}
