/*
 * Maps one row of the mail_unread_count table through ORMLite. Each stored count gets its own
 * generated rowId, and the row names a folder, the owning user and account, the unread, total and
 * unread-reply counts, and whether the folder is a system folder.
 */
package com.elvania.crm.data.model.mail;

import com.elvania.crm.storage.dao.mail.MailUnreadCountDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The unread and total mails of one folder of an owner (column ownerId), as the server counts them.
 */
@DatabaseTable(tableName = "mail_unread_count", daoClass = MailUnreadCountDaoImpl.class)
public class MailUnreadCount {

    /**
     * generatedId lets ORMLite assign rowId on insert, so several rows may share a folderId.
     */
    @DatabaseField(generatedId = true)
    private long rowId;
    @DatabaseField
    private Long folderId;
    /**
     * The Java field is userId but the column is ownerId; getOwnerId and getUserId both read this
     * same field.
     */
    @DatabaseField(columnName = "ownerId")
    private Long userId;
    @DatabaseField
    private String accountId;
    @DatabaseField
    private int unreadCount;
    @DatabaseField
    private int totalCount;
    @DatabaseField
    private int unreadReplyCount;
    @DatabaseField
    private boolean systemFolder;
    @DatabaseField
    private boolean contactMail;

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public Long getFolderId() {
        return folderId;
    }

    public Long getOwnerId() {
        return userId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getUnreadReplyCount() {
        return unreadReplyCount;
    }

    public void setUnreadReplyCount(int unreadReplyCount) {
        this.unreadReplyCount = unreadReplyCount;
    }

    public void setSystemFolder(boolean systemFolder) {
        this.systemFolder = systemFolder;
    }
}
