/*
 * One new mail's data and folder ids, its receipt request, subject and sender, read-only through
 * getters.
 */
package com.netease.notification;

/**
 * One new mail of a mail notification.
 */
public class Email {

    private Long dataId;
    private Long folderId;
    /**
     * A primitive, so it reads false when unset, where the Long ids read null.
     */
    private boolean needReceipt;
    private String subject;
    private String sender;

    public Long getDataId() {
        return dataId;
    }

    public Long getFolderId() {
        return folderId;
    }

    public boolean isNeedReceipt() {
        return needReceipt;
    }

    public String getSubject() {
        return subject;
    }

    public String getSender() {
        return sender;
    }
}
