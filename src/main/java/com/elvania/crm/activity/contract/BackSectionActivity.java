package com.elvania.crm.activity.contract;

import android.app.Activity;

/**
 * A record's payments (extras id, module). Only its entry exists yet: the screens of this area open it with their extras.
 */
public class BackSectionActivity extends Activity {
}
