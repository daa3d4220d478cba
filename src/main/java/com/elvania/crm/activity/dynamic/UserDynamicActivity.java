package com.elvania.crm.activity.dynamic;

import android.support.v4.app.FragmentActivity;

/**
 * A colleague's dynamics; the extra userId names the colleague.
 */
public class UserDynamicActivity extends FragmentActivity {
}
