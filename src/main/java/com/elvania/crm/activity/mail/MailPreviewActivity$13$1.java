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
class MailPreviewActivity$13$1 extends AsyncTask<Void, Void, EmailMsg> {
    final MailPreviewActivity$13 this$1;

    MailPreviewActivity$13$1(MailPreviewActivity$13 owner) {
        this.this$1 = owner;
    }

    @Override
    protected EmailMsg doInBackground(Void... params) {
        MailPreviewActivity activity = this.this$1.this$0;
        String ids = this.this$1.val$isCompletelyDelete ? activity.dataId + "_" + activity.getMailFolderId()
                : String.valueOf(activity.dataId);
        return MessageService.getInstance().deleteEmails(ids, this.this$1.val$isCompletelyDelete);
    }

    @Override
    protected void onPostExecute(EmailMsg emailMsg) {
        MailPreviewActivity activity = this.this$1.this$0;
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
