package com.elvania.crm.data.model.mail;

import com.elvania.crm.storage.dao.mail.MailPreviewDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A mail's opened content kept on the device.
 */
@DatabaseTable(tableName = "mail_preview", daoClass = MailPreviewDaoImpl.class)
public class MailPreview {

    @DatabaseField(generatedId = true)
    private Long id;
    @DatabaseField
    private String accountId;
    @DatabaseField
    private Long ownerId;
    @DatabaseField
    private Long dataId;
}
