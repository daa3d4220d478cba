package com.elvania.crm.activity.opportunity;

import android.support.v4.app.FragmentActivity;

/**
 * An opportunity's home page (its screen is filled by its own area).
 */
public class OppoHomePageActivity extends FragmentActivity {
}
