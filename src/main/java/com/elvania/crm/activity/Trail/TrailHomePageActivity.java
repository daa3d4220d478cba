package com.elvania.crm.activity.Trail;

import android.support.v4.app.FragmentActivity;

/**
 * A lead's home page (its screen is filled by its own area).
 */
public class TrailHomePageActivity extends FragmentActivity {
}
