package com.elvania.crm.activity.customer;

import android.app.Activity;

/**
 * A record's sales staff (extras id, module, isManager). Only its entry exists yet: the screens of this area open it with their extras.
 */
public class PaticipantActivity extends Activity {
}
