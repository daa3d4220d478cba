/*
 * Handles the confirm button of a mail delete dialog for a MailPreviewActivity. It closes the
 * dialog, then starts a DeleteMailTask for the previewed mail, or shows a toast and closes the
 * preview when no mail id is held.
 */
package com.elvania.crm.activity.mail;

import android.os.AsyncTask;
import android.view.View;

import com.isales.saas.crm.R;
import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.elvania.crm.widget.customer.ConfirmDialog;

class DeleteMailConfirmListener implements View.OnClickListener {
    final MailPreviewActivity activity;
    final ConfirmDialog confirmDialog;
    final boolean isCompletelyDelete;

    DeleteMailConfirmListener(MailPreviewActivity activity, ConfirmDialog confirmDialog, boolean isCompletelyDelete) {
        this.activity = activity;
        this.confirmDialog = confirmDialog;
        this.isCompletelyDelete = isCompletelyDelete;
    }

    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        this.confirmDialog.dismiss();
        if (this.activity.dataId != null) {
            // Any earlier delete task the activity still holds is cancelled first, so only the
            // newest one keeps running.
            if (this.activity.deleteMailTask != null) {
                this.activity.deleteMailTask.cancel(true);
            }
            DeleteMailTask deleteTask = new DeleteMailTask(this);
            // The task is kept on the activity so that a later confirm can cancel it, and it is
            // started through the NBS instrumentation.
            this.activity.deleteMailTask = !(deleteTask instanceof AsyncTask) ? deleteTask.execute(new Void[0]) : NBSAsyncTaskInstrumentation.execute(deleteTask, new Void[0]);
        } else {
            this.activity.showToast(R.string.mail_preview_message_no_mail);
            this.activity.finish();
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
