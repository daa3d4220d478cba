package com.elvania.crm.activity.dynamic;

import android.support.v4.app.FragmentActivity;

/**
 * A work dynamic (its screen is filled by its own area).
 */
public class DynamicDetailActivity extends FragmentActivity {
}
