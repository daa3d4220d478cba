/*
 * Collects a new task's title, content, due date, executor and remind time, and posts them to the
 * server. findView wires the fields and sets the logged-in user as the default executor. Tapping
 * the executor opens ChooseCharacterActivity, whose result replaces the id and the label. The two
 * date fields open pickers that write formatted text into them. Saving requires a non-empty title,
 * sends the field texts as they stand and, on success, calls TaskReminder.sync before closing with
 * RESULT_OK.
 */
package com.elvania.crm.activity.task;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.approval.ChooseCharacterActivity;
import com.elvania.crm.data.model.approval.ApproverBean;
import com.elvania.crm.data.model.task.ScheduleTask;
import com.elvania.crm.retrofit.callback.ToastRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.isales.saas.crm.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A new task, from the work tab's "+": its title, content, due date, executor (the user unless
 * another colleague is picked) and remind time. Once saved, its reminder is set by TaskReminder's sync.
 */
public class TaskCreateActivity extends CommonActivity implements View.OnClickListener {

    private EditText title;
    private EditText content;
    private TextView endDate;
    private TextView executor;
    private TextView remindTime;
    /**
     * The id sent as ownerId. It starts as the logged-in user's id and changes only when a user
     * comes back from the picker.
     */
    private Long executorId;

    @Override
    protected int getLayoutResID() {
        return R.layout.task_create;
    }

    @Override
    protected void findView() {
        super.findView();
        getTopbarTitle().setText(R.string.task_create);
        setTvLeft(R.string.back, 0);
        setTvRightNextText(R.string.save);
        title = (EditText) findViewById(R.id.task_create_title);
        content = (EditText) findViewById(R.id.task_create_content);
        endDate = (TextView) findViewById(R.id.task_create_end_date);
        executor = (TextView) findViewById(R.id.task_create_executor);
        remindTime = (TextView) findViewById(R.id.task_create_remind_time);
        // Set here so a save without picking anyone assigns the task to the current user.
        executorId = preferces.getLogin().getUserId();
        showExecutor(preferces.getLogin().getDisplayName());
    }

    @Override
    protected void setListener() {
        super.setListener();
        endDate.setOnClickListener(this);
        executor.setOnClickListener(this);
        remindTime.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only three views get this listener, so any view other than the executor is a date field,
        // and only the remind-time field also asks for a time.
        if (v == executor) {
            startActivityForResult(new Intent(this, ChooseCharacterActivity.class).putExtra("title", R.string.task_executor), 0);
        } else {
            pick((TextView) v, v == remindTime);
        }
    }

    /** A date, and for the remind time then the hour and minute too. */
    private void pick(final TextView field, final boolean withTime) {
        // A single Calendar read when the picker opens supplies the initial date and, later, the
        // initial hour and minute.
        final Calendar c = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months are zero-based, hence month + 1: a month index of 2 is written
                // as "03", with the year padded to four digits and the day to two.
                final String date = String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, day);
                if (!withTime) {
                    field.setText(date);
                    return;
                }
                // The time dialog opens only after a date is chosen. Cancelling it leaves the
                // field unchanged, because text is set only in onTimeSet.
                new TimePickerDialog(TaskCreateActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        // Adds hour and minute with zero seconds in 24-hour form: hour 9 and
                        // minute 5 append " 09:05:00" to the date.
                        field.setText(String.format(Locale.CHINA, "%s %02d:%02d:00", date, hour, minute));
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result is taken as the executor pick, because this is the only request started
        // for a result here.
        if (resultCode == RESULT_OK && data != null) {
            ApproverBean user = (ApproverBean) data.getSerializableExtra("user");
            executorId = user.getUserId();
            showExecutor(user.getDisplayName());
        }
    }

    private void showExecutor(String name) {
        // The label is the localized executor word, a full-width colon and the name.
        executor.setText(getString(R.string.task_executor) + "：" + name);
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected void onTvRightNextClick() {
        String text = title.getText().toString().trim();
        // Only the title is checked. Content is not trimmed, and empty date fields are sent as
        // empty strings.
        if (!StringUtils.hasLength(text)) {
            Utils.showToast(R.string.task_title_empty);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("title", text);
        params.put("content", content.getText().toString());
        params.put("endDate", endDate.getText().toString());
        params.put("ownerId", String.valueOf(executorId));
        params.put("remindTime", remindTime.getText().toString());
        HttpRequestProxy.getInstance().request(ScheduleTask.class, R.string.action_task_create, params,
                new ToastRequestCallback<ScheduleTask>() {
                    @Override
                    public void success(ScheduleTask task) {
                        // The reminder resync runs only after the server confirms the new task.
                        TaskReminder.sync(getApplicationContext());
                        Utils.showToast(R.string.save_success);
                        setResult(RESULT_OK);
                        finish();
                    }
                }, true);
    }
}
