package com.elvania.crm.data.model.mail;

import java.util.List;

/**
 * The server's reply to an attachment upload: the stored attachments.
 */
public class MailAttachmentInfo {

    private List<MailAttachment> atts;

    public List<MailAttachment> getAtts() {
        return atts;
    }
}
