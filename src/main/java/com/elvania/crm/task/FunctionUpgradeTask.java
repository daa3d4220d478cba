package com.elvania.crm.task;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Tells the user that the function asked for needs a paid edition (the server's code 999666),
 * with the server's message.
 */
public class FunctionUpgradeTask {

    private final Activity activity;
    private final String message;

    public FunctionUpgradeTask(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    public void execute() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}
