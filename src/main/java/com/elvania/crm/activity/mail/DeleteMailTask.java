/*
 * Runs the delete request off the main thread, then reports the result on the main thread. The
 * confirm listener supplies the preview screen, which holds the mail id and folder.
 */
package com.elvania.crm.activity.mail;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.elvania.crm.data.model.mail.EmailMsg;
import com.elvania.crm.service.MessageService;
import com.isales.saas.crm.R;

/**
 * Deletes the previewed mail on the server (for good as "id_folder"); on success the lists drop
 * it (IM_ACTION_REFRESH_DATA operation 1) and the preview closes with RESULT_OK.
 */
class DeleteMailTask extends AsyncTask<Void, Void, EmailMsg> {
    /**
     * The listener carries the screen and the delete mode; the task keeps no state of its own.
     */
    final DeleteMailConfirmListener listener;

    DeleteMailTask(DeleteMailConfirmListener owner) {
        this.listener = owner;
    }

    @Override
    protected EmailMsg doInBackground(Void... params) {
        MailPreviewActivity activity = this.listener.activity;
        // For a removal for good the id is joined with the folder, for example dataId 42 in folder
        // 5 gives "42_5"; otherwise it is just "42".
        String ids = this.listener.isCompletelyDelete ? activity.dataId + "_" + activity.getMailFolderId()
                : String.valueOf(activity.dataId);
        return MessageService.getInstance().deleteEmails(ids, this.listener.isCompletelyDelete);
    }

    @Override
    protected void onPostExecute(EmailMsg emailMsg) {
        MailPreviewActivity activity = this.listener.activity;
        // A null reply or any non-zero retcode counts as failure, and the preview then stays open.
        if (emailMsg != null && emailMsg.getRetcode() == 0) {
            Intent intent = new Intent("com.elvania.crm.IM_ACTION_REFRESH_DATA");
            intent.putExtra("operation", 1);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            activity.showToast(R.string.mail_delete_success);
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            activity.showToast(R.string.mail_delete_fail);
        }
    }
}
