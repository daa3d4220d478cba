package com.elvania.crm.activity.opportunity;

import android.app.Activity;

/**
 * The opportunity form (extras isEdit and oppoId, or customerId and customerName for a new one). Only its entry exists yet: the screens of this area open it with their extras.
 */
public class OppoCreatActivity extends Activity {
}
