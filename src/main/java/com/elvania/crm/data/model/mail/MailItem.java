/*
 * Maps one mail list row between the server's reply and the local "mail_item" table, with every
 * field a stored column. The server's dataId is the primary key, so a cached row keeps the id the
 * server gave it. Most fields have getters for display, and the read state, flag, subject,
 * content, receiver and time can be changed in place before the row is stored again.
 */
package com.elvania.crm.data.model.mail;

import com.elvania.crm.storage.dao.mail.MailItemDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A row of the mail list, as the server sends it and as it is cached per owner (userId). Two
 * items are the same mail when their dataId is.
 */
@DatabaseTable(tableName = "mail_item", daoClass = MailItemDaoImpl.class)
public class MailItem implements Serializable {

    /**
     * Kept fixed so that earlier serialised mails still read back while the class changes
     * compatibly.
     */
    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true)
    private Long dataId;
    /**
     * A primitive, so it reads 0 until a folder id is set.
     */
    @DatabaseField
    private long folderId;
    @DatabaseField
    private Long userId;
    @DatabaseField
    private String accountId;
    @DatabaseField
    private Long mmktEmailId;
    @DatabaseField
    private Long emailId;
    @DatabaseField
    private String subject;
    @DatabaseField
    private String senderName;
    @DatabaseField
    private String address;
    @DatabaseField
    private String account;
    @DatabaseField
    private String receiverName;
    @DatabaseField
    private String inOrOut;
    @DatabaseField
    private String content;
    @DatabaseField
    private long sentDateTime;
    @DatabaseField
    private boolean read;
    @DatabaseField
    private int flag;
    @DatabaseField
    private boolean needReceipt;
    @DatabaseField
    private int openedCount;
    @DatabaseField
    private boolean attach;
    /**
     * custId, contactId, tagId, isRedFlag and systemFolder have setters but no getters here; they
     * are only written and stored.
     */
    @DatabaseField
    private String custId;
    @DatabaseField
    private String contactId;
    /**
     * A primitive, so it stays 0 until setTagId is called.
     */
    @DatabaseField
    private long tagId;
    @DatabaseField
    private boolean isRedFlag;
    @DatabaseField
    private boolean systemFolder;

    public Long getDataId() {
        return dataId;
    }

    public void setDataId(Long dataId) {
        this.dataId = dataId;
    }

    public long getFolderId() {
        return folderId;
    }

    /**
     * Takes a boxed id but stores a primitive, so passing null throws a NullPointerException on
     * unboxing; callers must pass a real folder id.
     */
    public void setFolderId(Long folderId) {
        this.folderId = folderId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getEmailId() {
        return emailId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getAddress() {
        return address;
    }

    public String getAccount() {
        return account;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getInOrOut() {
        return inOrOut;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getSentDateTime() {
        return sentDateTime;
    }

    public void setSentDateTime(long sentDateTime) {
        this.sentDateTime = sentDateTime;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * Writes the same field as setRead; either name sets the read state.
     */
    public void setIsRead(boolean read) {
        this.read = read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public boolean isNeedReceipt() {
        return needReceipt;
    }

    public int getOpenedCount() {
        return openedCount;
    }

    public boolean isAttach() {
        return attach;
    }

    public void setAttach(boolean attach) {
        this.attach = attach;
    }

    public void setCustId(String custId) {
        this.custId = custId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public void setTagId(long tagId) {
        this.tagId = tagId;
    }

    public void setIsRedFlag(boolean isRedFlag) {
        this.isRedFlag = isRedFlag;
    }

    public void setSystemFolder(boolean systemFolder) {
        this.systemFolder = systemFolder;
    }

    @Override
    public boolean equals(Object o) {
        // Only dataId counts, so a cached copy and a fresh copy of the same mail from the server
        // are equal even when their read state or flag differ.
        return o instanceof MailItem && dataId != null && dataId.equals(((MailItem) o).dataId);
    }

    @Override
    public int hashCode() {
        // Hashes only dataId, matching equals.
        return dataId == null ? 0 : dataId.hashCode();
    }
}
