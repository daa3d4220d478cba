package com.elvania.crm.activity.mail;

import android.os.AsyncTask;
import android.view.View;

import com.isales.saas.crm.R;
import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.elvania.crm.widget.customer.ConfirmDialog;

class MailPreviewActivity$13 implements View.OnClickListener {
    final MailPreviewActivity this$0;
    final ConfirmDialog val$confirmDialog;
    final boolean val$isCompletelyDelete;

    MailPreviewActivity$13(MailPreviewActivity activity, ConfirmDialog confirmDialog, boolean isCompletelyDelete) {
        this.this$0 = activity;
        this.val$confirmDialog = confirmDialog;
        this.val$isCompletelyDelete = isCompletelyDelete;
    }

    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        // The confirm dialog is closed first, so it is gone whether the mail is deleted or the
        // screen finishes.
        this.val$confirmDialog.dismiss();
        if (this.this$0.dataId != null) {
            // Any delete still running is cancelled so that only one delete task is ever held in
            // deleteMailTask.
            if (this.this$0.deleteMailTask != null) {
                this.this$0.deleteMailTask.cancel(true);
            }
            MailPreviewActivity mailPreviewActivity = this.this$0;
            MailPreviewActivity$13$1 deleteTask = new MailPreviewActivity$13$1(this);
            // The running task is kept in deleteMailTask so a later click can cancel it.
            mailPreviewActivity.deleteMailTask = !(deleteTask instanceof AsyncTask) ? deleteTask.execute(new Void[0]) : NBSAsyncTaskInstrumentation.execute((AsyncTask) deleteTask, new Void[0]);
        } else {
            this.this$0.showToast(R.string.mail_preview_message_no_mail);
            this.this$0.finish();
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
