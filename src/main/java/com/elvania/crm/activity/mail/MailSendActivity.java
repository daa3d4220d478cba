/*
 * Builds one outgoing mail from the form and hands it to MailSendService in a single intent, then
 * closes at once. findView reads the operation, action and original mail id and prefills the
 * fields from the cached original. send turns the receiver text into Recipients, checks them, and
 * packs the subject, receivers, HTML-escaped body and attachment list. Each picked attachment is
 * turned into a readable local file, copied into the cache for content URIs, and added to the
 * attachments list that send serializes.
 */
package com.elvania.crm.activity.mail;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.view.View;

import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.constant.MailConstant.MailSendOperation;
import com.elvania.crm.data.model.mail.Email;
import com.elvania.crm.data.model.mail.MailAttachment;
import com.elvania.crm.data.model.mail.MailItem;
import com.elvania.crm.data.model.mail.Recipient;
import com.elvania.crm.service.MailSendService;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.mail.MailItemDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.Utils;
import com.google.gson.Gson;
import com.isales.saas.crm.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes a mail: a new one, a reply (extra action "reply": a quick reply), a forward, the resend of a
 * waiting mail, or the edit of a draft, of the mail dataId (extras operation, operationName). Send, or
 * save as a draft, hands the mail with its attachments to MailSendService, which does the work in the
 * background.
 */
public class MailSendActivity extends CommonActivity {

    /**
     * The request code for the file picker, checked again in onActivityResult.
     */
    private static final int REQUEST_ATTACHMENT = 1;
    /** A receiver as a draft keeps it: name<address>. */
    private static final Pattern NAMED = Pattern.compile("(.*)<(.+)>");

    /**
     * Grows with each file picked; it is sent as JSON in the service intent.
     */
    private final List<MailAttachment> attachments = new ArrayList<MailAttachment>();
    private EditText etTo;
    private EditText etSubject;
    private EditText etContent;
    private TextView tvAttachments;
    private String operation;
    private String action;
    /**
     * The original mail's id, or null when the intent has no dataId.
     */
    private Long oriDataId;

    @Override
    protected int getLayoutResID() {
        return R.layout.mail_send;
    }

    @Override
    protected void findView() {
        super.findView();
        etTo = (EditText) findViewById(R.id.mail_send_to);
        etSubject = (EditText) findViewById(R.id.mail_send_subject);
        etContent = (EditText) findViewById(R.id.mail_send_content);
        tvAttachments = (TextView) findViewById(R.id.mail_send_attachments);
        Intent intent = getIntent();
        operation = intent.getStringExtra("operation");
        action = intent.getStringExtra("action");
        oriDataId = intent.hasExtra("dataId") ? intent.getLongExtra("dataId", 0) : null;
        int operationName = intent.getIntExtra("operationName", 0);
        // A value of 0 means no title was passed, and the layout's title then stays.
        if (operationName != 0) {
            getTopbarTitle().setText(operationName);
        }
        setTvLeft(0, R.mipmap.common_back);
        setTvRightNextText(R.string.mail_send);
        MailItem original = null;
        if (oriDataId != null) {
            try {
                original = ((MailItemDaoImpl) DBHelper.getInstance().getDao(MailItem.class)).getDataByDataId(oriDataId);
            } catch (Exception e) {
                logger.error(Utils.getStackTrace(e));
            }
        }
        // A reply is addressed to the original sender with a prefixed subject. A forward gets only
        // the prefixed subject. Any other operation (resend, edit) copies the receivers, subject
        // and content unchanged.
        if (original != null) {
            String subject = original.getSubject() == null ? "" : original.getSubject();
            if (MailSendOperation.MAIL_OPERATION_REPLY.getValue().equals(operation)) {
                etTo.setText(original.getAddress());
                etSubject.setText(getString(R.string.mail_reply_prefix, subject));
            } else if (MailSendOperation.MAIL_OPERATION_FORWORD.getValue().equals(operation)) {
                etSubject.setText(getString(R.string.mail_forward_prefix, subject));
            } else {
                etTo.setText(original.getReceiverName());
                etSubject.setText(subject);
                etContent.setText(original.getContent());
            }
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        findViewById(R.id.mail_send_attach).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), REQUEST_ATTACHMENT);
            }
        });
        findViewById(R.id.mail_send_draft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(true);
            }
        });
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected void onTvRightNextClick() {
        send(false);
    }

    private void send(boolean draft) {
        boolean resend = MailSendOperation.MAIL_OPERATION_RESEND.getValue().equals(operation);
        List<Recipient> recipients = new ArrayList<Recipient>();
        for (String entry : etTo.getText().toString().split("[,;，；]")) {
            String address = entry.trim();
            Matcher named = NAMED.matcher(address);
            if (named.matches()) {
                recipients.add(new Recipient(named.group(1), named.group(2)));
            } else if (!address.isEmpty()) {
                recipients.add(new Recipient(address, address));
            }
        }
        // Only a plain send needs a receiver; a draft, or a resend (which reuses the stored mail),
        // may go without one.
        if (!draft && !resend && recipients.isEmpty()) {
            Utils.showToast(R.string.mail_send_no_receiver);
            return;
        }
        Gson gson = new Gson();
        Intent intent = new Intent(this, MailSendService.class);
        intent.putExtra("attachments", gson.toJson(attachments));
        intent.putExtra("compressibility", Common.ImageCompressibility.NORMAL);
        intent.putExtra("operation", operation);
        intent.putExtra("saveOperation", (draft ? MailSendOperation.MAIL_OPERATION_SAVE_DRAFT
                : MailSendOperation.MAIL_OPERATION_SEND).getValue());
        // Quick reply and resend flags are false for drafts, so saving a draft never triggers
        // either.
        intent.putExtra("isQuickReply", !draft && "reply".equals(action));
        intent.putExtra("isReSend", !draft && resend);
        // A resend passes the id as a long, while an edit passes it as a String.
        if (resend && oriDataId != null) {
            intent.putExtra("dataId", oriDataId.longValue());
        } else if (MailSendOperation.MAIL_OPERATION_EDIT.getValue().equals(operation) && oriDataId != null) {
            // The draft itself: the service sends it and keys the local draft row by it, as a String.
            intent.putExtra("dataId", String.valueOf(oriDataId));
        }
        intent.putExtra("email", gson.toJson(new Email(etSubject.getText().toString(), recipients)));
        intent.putExtra("emailPriority", "normal");
        intent.putExtra("keepAlive", "0");
        intent.putExtra("sentLater", "0");
        // Every mail that came from another one names that mail and the operation used on it.
        if (oriDataId != null) {
            intent.putExtra("oriDataId", String.valueOf(oriDataId));
            intent.putExtra("oriAction", operation);
        }
        intent.putExtra("CONSTANT_OWNERID", String.valueOf(DataUtils.getModuleEmpId(Common.ModuleName.MAIL)));
        // The body is HTML-escaped before newlines become <br>, so typed markup stays text, for
        // example "a<b" then a newline then "c" becomes "a&lt;b<br>c".
        intent.putExtra("editorContent", TextUtils.htmlEncode(etContent.getText().toString()).replace("\n", "<br>"));
        // The screen reports RESULT_OK and closes right after starting the service, before any
        // sending is done.
        startService(intent);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without a URI is ignored silently.
        if (requestCode == REQUEST_ATTACHMENT && resultCode == RESULT_OK && data != null && data.getData() != null) {
            File file = localFile(data.getData());
            if (file == null) {
                Utils.showToast(R.string.mail_attachment_fail);
                return;
            }
            // Each pick adds one entry, so picking the same file twice sends it twice.
            attachments.add(new MailAttachment(file.getPath(), file.getName(), FileUtils.getExtension(file.getName())));
            StringBuilder names = new StringBuilder();
            for (MailAttachment attachment : attachments) {
                // Attachment names are joined with a full-width comma in the order they were
                // picked.
                names.append(names.length() > 0 ? "，" : "").append(attachment.getFileName());
            }
            tvAttachments.setText(names);
        }
    }

    /** The picked file itself, or for a content uri a copy in the cache folder; null if unreadable. */
    private File localFile(Uri uri) {
        // A file URI is used in place, provided it can be read; no copy is made.
        if ("file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            return file.canRead() ? file : null;
        }
        // The copy is named after the URI's last segment, reduced to a plain file name, so a later
        // pick with the same name overwrites the earlier copy.
        File copy = new File(getCacheDir(), uri.getLastPathSegment() == null ? "attachment" : new File(uri.getLastPathSegment()).getName());
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return copy;
        } catch (Exception e) {
            // Any failure to open, read or write is logged and returns null, which the caller
            // turns into a toast.
            logger.error(Utils.getStackTrace(e));
            return null;
        }
    }
}
