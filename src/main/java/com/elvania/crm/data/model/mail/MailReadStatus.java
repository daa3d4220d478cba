package com.elvania.crm.data.model.mail;

/**
 * Whether a mail has been read: isRead is "Y" or "N".
 */
public class MailReadStatus {

    private long emailId;
    private String isRead;

    public long getEmailId() {
        return emailId;
    }

    public String getIsRead() {
        return isRead;
    }
}
