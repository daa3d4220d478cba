package com.elvania.crm.activity.approval;

import android.app.Activity;

/**
 * Reached from the work tab; its screen is not built yet.
 */
public class ApprovalActivity extends Activity {
}
