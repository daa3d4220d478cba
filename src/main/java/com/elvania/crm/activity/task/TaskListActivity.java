package com.elvania.crm.activity.task;

import android.os.Bundle;

import com.elvania.crm.activity.CommonNoTopBarActivity;
import com.elvania.crm.fragment.TaskFragment2;
import com.isales.saas.crm.R;

/**
 * The user's tasks, reached from the work tab: the top-level task list with its own top bar.
 */
public class TaskListActivity extends CommonNoTopBarActivity {

    @Override
    protected int getLayoutResID() {
        return R.layout.task_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.task_container, new TaskFragment2()).commit();
        }
    }
}
