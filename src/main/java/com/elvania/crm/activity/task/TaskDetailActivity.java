/*
 * Loads one task by id, shows its title, content and owner, and lets the user edit and save the
 * title and content. onCreate reads the id and module before super.onCreate, adds the sub-task
 * fragment once, and requests the task. The edit button goes through EnterEditModeListener, which
 * sets the edit flag and, outside the customer high-sea module, shows the save button. Saving is
 * ignored unless edit is set. A successful update leaves edit mode and shows the task the server
 * returns.
 */
package com.elvania.crm.activity.task;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.task.ScheduleTask;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.Utils;
import com.isales.saas.crm.R;

import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * One task (extra "id"; "module" names where it was opened from): its title, content and
 * sub-tasks. "编辑" enters edit mode; saving sends the new title and content.
 */
public class TaskDetailActivity extends CommonActivity {

    public interface TaskEditListener {
        void onEdit();
    }

    /**
     * Package-visible so EnterEditModeListener can set it; onTvRightNextClick saves only while it
     * is true.
     */
    boolean edit;
    /**
     * Compared with the CUSTOMER_HIGHSEA module name to decide whether a save button appears.
     */
    String module;
    private long id;
    private EditText title;
    private EditText content;
    private TextView owner;
    private final TaskEditListener editListener = new EnterEditModeListener(this);

    @Override
    protected int getLayoutResID() {
        return R.layout.task_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so both fields are set before it runs; a missing id becomes
        // -1 and is still sent to the server.
        id = getIntent().getLongExtra("id", -1);
        module = getIntent().getStringExtra("module");
        super.onCreate(savedInstanceState);
        getTopbarTitle().setText(R.string.task_detail);
        setTvLeft(R.string.back, 0);
        setTvRightLastText(R.string.edit);
        setEditing(false);
        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.task_children, TaskChildrenFragment.newInstance(id)).commit();
        }
        // The task is requested every time onCreate runs, including after recreation, and shown
        // once the reply arrives.
        load();
    }

    @Override
    protected void findView() {
        super.findView();
        title = (EditText) findViewById(R.id.task_detail_title);
        content = (EditText) findViewById(R.id.task_detail_content);
        owner = (TextView) findViewById(R.id.task_detail_owner);
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected void onTvRightLastClick() {
        // The listener sets edit first, and setEditing then reads it, so this order matters: with
        // edit true the fields unlock and the edit button hides.
        editListener.onEdit();
        setEditing(edit);
    }

    @Override
    protected void onTvRightNextClick() {
        // Nothing is sent unless edit mode is on.
        if (!edit) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(id));
        params.put("title", title.getText().toString());
        params.put("content", content.getText().toString());
        HttpRequestProxy.getInstance().request(ScheduleTask.class, R.string.action_task_update, params,
                new TaskCallback() {
                    @Override
                    public void success(ScheduleTask task) {
                        // edit is cleared before setEditing, so a further tap on save sends
                        // nothing and the edit button shows again.
                        edit = false;
                        setTvRightNext(0, 0);
                        setEditing(false);
                        show(task);
                        Utils.showToast(R.string.save_success);
                    }
                }, true);
    }

    private void setEditing(boolean editing) {
        title.setEnabled(editing);
        content.setEnabled(editing);
        // The edit button is hidden while editing and shown again when editing ends.
        tvRightLast.setVisibility(editing ? android.view.View.GONE : android.view.View.VISIBLE);
    }

    private void load() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(id));
        HttpRequestProxy.getInstance().request(ScheduleTask.class, R.string.action_task_detail, params,
                new TaskCallback() {
                    @Override
                    public void success(ScheduleTask task) {
                        show(task);
                    }
                }, false);
    }

    private void show(ScheduleTask task) {
        title.setText(task.getTitle());
        content.setText(task.getContent());
        owner.setText(task.getOwnerName());
    }

    /**
     * Shared failure handling: a toast with the server's message or a generic network error. Each
     * request supplies only success.
     */
    private abstract static class TaskCallback implements SubRequestCallback<ScheduleTask> {
        @Override
        public void responseError(int resultCode, String errorMessage) {
            Utils.showToast(errorMessage);
        }

        @Override
        public void serverFailure(RetrofitError error) {
            Utils.showToast(R.string.network_error);
        }
    }
}
