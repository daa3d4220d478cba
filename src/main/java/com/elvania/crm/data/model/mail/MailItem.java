package com.elvania.crm.data.model.mail;

import com.elvania.crm.storage.dao.mail.MailItemDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A mail kept on the device.
 */
@DatabaseTable(tableName = "mail_item", daoClass = MailItemDaoImpl.class)
public class MailItem {

    @DatabaseField(generatedId = true)
    private Long id;
    @DatabaseField
    private String accountId;
    @DatabaseField
    private Long mmktEmailId;
}
