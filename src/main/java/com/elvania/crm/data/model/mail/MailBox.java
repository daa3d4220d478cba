package com.elvania.crm.data.model.mail;

import com.elvania.crm.storage.dao.mail.MailBoxsDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A box of the mail drawer: an other-files box or custom folder (systemFolder true) or a tag,
 * cached per owner (userId) with its unread count. id is the server's folder or tag id.
 */
@DatabaseTable(tableName = "mail_box", daoClass = MailBoxsDaoImpl.class)
public class MailBox {

    @DatabaseField(generatedId = true)
    private long rowId;
    @DatabaseField
    private String id;
    @DatabaseField
    private String mailboxname;
    @DatabaseField
    private int unreadCount;
    @DatabaseField
    private Long userId;
    @DatabaseField
    private boolean systemFolder;

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public String getId() {
        return id;
    }

    public String getMailboxname() {
        return mailboxname;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public boolean isSystemFolder() {
        return systemFolder;
    }

    public void setSystemFolder(boolean systemFolder) {
        this.systemFolder = systemFolder;
    }
}
