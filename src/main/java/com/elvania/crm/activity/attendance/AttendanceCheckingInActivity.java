package com.elvania.crm.activity.attendance;

import android.app.Activity;

/**
 * Reached from the work tab; its screen is not built yet.
 */
public class AttendanceCheckingInActivity extends Activity {
}
