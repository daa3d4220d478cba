package com.elvania.crm.data.model.mail;

import com.elvania.crm.storage.dao.mail.MailPreviewDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The cached preview of a mail, keyed by the mail's dataId.
 */
@DatabaseTable(tableName = "mail_preview", daoClass = MailPreviewDaoImpl.class)
public class MailPreview {

    @DatabaseField(id = true)
    private Long dataId;
    @DatabaseField
    private String accountId;
    @DatabaseField
    private Long ownerId;
}
