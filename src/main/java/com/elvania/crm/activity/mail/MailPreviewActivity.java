/*
 * Loads the mail once in findView, shows its subject, sender, date and body, and shows the resend
 * button only for the outbox and the edit button only for drafts. Every action button leads to the
 * compose screen or the delete flow. dataId, deleteMailTask and mailItem are package-visible
 * because the delete confirm listener and DeleteMailTask read and set them. The folder decides
 * both the delete mode and the folder sent with a removal for good.
 */
package com.elvania.crm.activity.mail;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.constant.MailConstant.MailFolder;
import com.elvania.crm.data.constant.MailConstant.MailSendOperation;
import com.elvania.crm.data.model.mail.MailItem;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.mail.MailItemDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.isales.saas.crm.R;

import java.sql.SQLException;
import java.util.List;

/**
 * One mail of a folder: the row the list passes (mailItems at position), or the cached mail of
 * dataId. It can be replied to, forwarded, resent from the outbox, edited in drafts, and deleted:
 * moved to the deleted box, or for good in drafts, outbox, deleted and spam.
 */
public class MailPreviewActivity extends CommonActivity {

    /**
     * The mail id, null when the intent carries no dataId; deletion then only shows a toast and
     * closes the screen.
     */
    Long dataId;
    /**
     * Holds the running delete task so that a new confirm can cancel it first; the confirm
     * listener sets it.
     */
    AsyncTask<Void, ?, ?> deleteMailTask;
    /** The folder the list shows (the red-flag view, a tag...). */
    long folderId;
    /**
     * The shown mail, or null when neither the passed list nor the local database has it.
     */
    MailItem mailItem;

    @Override
    protected int getLayoutResID() {
        return R.layout.mail_preview;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void findView() {
        super.findView();
        Intent intent = getIntent();
        // hasExtra keeps "no id" (null) apart from an id of 0, which getLongExtra alone could not
        // do.
        dataId = intent.hasExtra("dataId") ? intent.getLongExtra("dataId", 0) : null;
        folderId = intent.getLongExtra("folderId", MailFolder.INBOX.getValue());
        getTopbarTitle().setText(intent.getStringExtra("folderName"));
        setTvLeft(0, R.mipmap.common_back);
        List<MailItem> items = (List<MailItem>) intent.getSerializableExtra("mailItems");
        int position = intent.getIntExtra("position", -1);
        // The row from the list is used only when the position is inside that list; otherwise the
        // mail is looked up by id.
        if (items != null && position >= 0 && position < items.size()) {
            mailItem = items.get(position);
        } else if (dataId != null) {
            try {
                // A database error is logged, mailItem stays null, and the screen shows without
                // mail text.
                mailItem = ((MailItemDaoImpl) DBHelper.getInstance().getDao(MailItem.class)).getDataByDataId(dataId);
            } catch (SQLException e) {
                logger.error(Utils.getStackTrace(e));
            }
        }
        // Without a mail the subject, sender and content views keep whatever the layout sets.
        if (mailItem != null) {
            ((TextView) findViewById(R.id.mail_preview_subject)).setText(mailItem.getSubject());
            ((TextView) findViewById(R.id.mail_preview_sender)).setText(
                    (mailItem.getSenderName() == null ? mailItem.getAddress() : mailItem.getSenderName()) + "  "
                            + DateFormat.format("yyyy-MM-dd HH:mm", mailItem.getSentDateTime()));
            ((TextView) findViewById(R.id.mail_preview_content)).setText(mailItem.getContent());
        }
        // Resend applies only to mails in the outbox, and edit only to drafts; every other folder
        // hides both buttons.
        findViewById(R.id.mail_preview_resend).setVisibility(
                folderId == MailFolder.OUTBOX.getValue() ? View.VISIBLE : View.GONE);
        findViewById(R.id.mail_preview_edit).setVisibility(
                folderId == MailFolder.DRAFTS.getValue() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void setListener() {
        super.setListener();
        findViewById(R.id.mail_preview_reply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toMailSend(MailSendOperation.MAIL_OPERATION_REPLY, R.string.mail_reply, "reply");
            }
        });
        findViewById(R.id.mail_preview_forward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toMailSend(MailSendOperation.MAIL_OPERATION_FORWORD, R.string.mail_forward, null);
            }
        });
        findViewById(R.id.mail_preview_resend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toMailSend(MailSendOperation.MAIL_OPERATION_RESEND, R.string.mail_resend, null);
            }
        });
        findViewById(R.id.mail_preview_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toMailSend(MailSendOperation.MAIL_OPERATION_EDIT, R.string.mail_edit, null);
            }
        });
        findViewById(R.id.mail_preview_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete is allowed only if the current user holds the "delete" right on "Email";
                // otherwise a fixed text toast appears.
                if (DataUtils.isPrivileged("Email", "delete", DataUtils.getUserId())) {
                    showDeleteDialog();
                } else {
                    Utils.showToast("没有删除权限");
                }
            }
        });
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    /**
     * The compose screen gets the operation value, the title resource and this mail's dataId,
     * which may be null; action is added only when given, which is "reply" for a reply.
     */
    private void toMailSend(MailSendOperation operation, int operationName, String action) {
        Intent intent = new Intent(this, MailSendActivity.class);
        intent.putExtra("operation", operation.getValue());
        intent.putExtra("operationName", operationName);
        intent.putExtra("dataId", dataId);
        if (action != null) {
            intent.putExtra("action", action);
        }
        startActivity(intent);
    }

    private void showDeleteDialog() {
        // Mails in drafts, outbox, deleted or spam are removed for good; any other folder deletes
        // with the plain mode.
        boolean isCompletelyDelete = folderId == MailFolder.DRAFTS.getValue() || folderId == MailFolder.OUTBOX.getValue()
                || folderId == MailFolder.DELBOX.getValue() || folderId == MailFolder.SPAMBOX.getValue();
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setCenter(true);
        confirmDialog.setMessageText(getString(isCompletelyDelete ? R.string.mail_list_remove_email_message
                : R.string.mail_list_delete_email_message));
        // Cancel only closes the dialog; confirm hands off to DeleteMailConfirmListener, which
        // closes the dialog itself.
        confirmDialog.setmCancelClickListener(new DismissListener(confirmDialog));
        confirmDialog.setShowConfirm(new DeleteMailConfirmListener(this, confirmDialog, isCompletelyDelete));
        confirmDialog.show();
    }

    /** The folder the previewed mail is in, for a removal for good. */
    long getMailFolderId() {
        // The mail's own folder comes first, because the list folder can be a view rather than a
        // real folder; without a mail, the list folder is used.
        return mailItem != null ? mailItem.getFolderId() : folderId;
    }

    void showToast(int resId) {
        Utils.showToast(resId);
    }

    private static class DismissListener implements View.OnClickListener {
        private final ConfirmDialog dialog;

        DismissListener(ConfirmDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }
}
