package com.elvania.crm.activity.tenant;

import android.app.Activity;

/**
 * The service renewal screen. BuyServiceOverDialogFragment's Buy button, its only opener, is
 * hidden for every type, so renewal goes by the hotline and this screen has nothing yet.
 */
public class RenewCallTimeActivity extends Activity {
}
