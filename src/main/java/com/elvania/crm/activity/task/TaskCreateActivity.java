package com.elvania.crm.activity.task;

import android.app.Activity;

/**
 * Reached from the work tab; its screen is not built yet.
 */
public class TaskCreateActivity extends Activity {
}
