package com.elvania.crm.data.model.mail;

/**
 * Whether a mail is read: isRead "Y" or "N".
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
