package com.elvania.crm.data.model.mail;

import com.elvania.crm.storage.dao.mail.MailUnreadCountDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The mail counters of an account and owner.
 */
@DatabaseTable(tableName = "mail_unread_count", daoClass = MailUnreadCountDaoImpl.class)
public class MailUnreadCount {

    @DatabaseField(generatedId = true)
    private Long id;
    @DatabaseField
    private String accountId;
    @DatabaseField
    private Long ownerId;
    @DatabaseField
    private int totalCount;
    @DatabaseField
    private int unreadReplyCount;

    public String getAccountId() {
        return accountId;
    }

    public Long getOwnerId() {
        return ownerId;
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
}
