package com.elvania.crm.activity.customer;

import android.support.v4.app.FragmentActivity;

/**
 * The customers near the user (its screen is filled by its own area).
 */
public class SystemNearCustomActivity extends FragmentActivity {
}
