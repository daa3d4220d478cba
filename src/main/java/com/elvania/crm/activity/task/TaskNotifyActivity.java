/*
 * Shows the title of the task passed in as the serializable extra "task" and routes both buttons
 * through one click handler. The view button relaunches the main pager with the task and the task
 * notify type, and both buttons close this screen.
 */
package com.elvania.crm.activity.task;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elvania.crm.activity.CommonNoTopBarActivity;
import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.task.ScheduleTask;
import com.isales.saas.crm.R;

/**
 * The reminder that pops up when a task's alarm fires (extra "task"): view opens the task through
 * the main pager, as the notification does; close dismisses it.
 */
public class TaskNotifyActivity extends CommonNoTopBarActivity implements View.OnClickListener {

    private ScheduleTask task;

    @Override
    protected int getLayoutResID() {
        return R.layout.task_notify;
    }

    @Override
    protected void findView() {
        // The extra is required: getTitle is called on it at once.
        task = (ScheduleTask) getIntent().getSerializableExtra("task");
        ((TextView) findViewById(R.id.task_notify_title_tv)).setText(task.getTitle());
    }

    @Override
    protected void setListener() {
        findViewById(R.id.task_notify_view_btn).setOnClickListener(this);
        findViewById(R.id.task_notify_close_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.task_notify_view_btn) {
            // CLEAR_TOP with SINGLE_TOP brings a main pager that is already running to the front
            // and hands it this intent, instead of stacking a new copy on top.
            startActivity(new Intent(this, MainPagerIndicatorActivity.class)
                    .putExtra("notifyType", Common.NotifyType.task.getValue()).putExtra("task", task)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
        finish();
    }
}
