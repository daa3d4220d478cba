package com.elvania.crm.activity.Trail;

import android.app.Activity;

/**
 * The lead form (extras isEdit, mCustomerId; type and marketActId for a marketing activity's lead). Only its entry exists yet: the screens of this area open it with their extras.
 */
public class TrailCreateActivity extends Activity {
}
