package com.elvania.crm.activity.mail;

import android.app.Activity;

/**
 * Reached from the work tab; its screen is not built yet.
 */
public class MailListActivity extends Activity {
}
