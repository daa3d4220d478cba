package com.elvania.crm.activity.task;

import android.support.v4.app.FragmentActivity;

/**
 * A task (its screen is filled by its own area).
 */
public class TaskDetailActivity extends FragmentActivity {
}
