/*
 * Opens the task detail screen for a task id, passed as the "id" extra.
 */
package com.elvania.crm.util.task;

import android.app.Activity;
import android.content.Intent;

import com.elvania.crm.activity.task.TaskDetailActivity;

/**
 * Ways into the task screens.
 */
public class TaskUtils {

    public static void toTaskDetail(Activity activity, Long taskId) {
        Intent intent = new Intent(activity, TaskDetailActivity.class);
        intent.putExtra("id", taskId);
        activity.startActivity(intent);
    }
}
