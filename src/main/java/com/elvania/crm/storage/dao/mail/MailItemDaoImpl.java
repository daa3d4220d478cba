package com.elvania.crm.storage.dao.mail;

import com.elvania.crm.data.model.mail.MailItem;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * The MailItem table; DBHelper.getDao hands it out.
 */
public class MailItemDaoImpl extends BaseDaoImpl<MailItem, Long> {

    public MailItemDaoImpl(ConnectionSource connectionSource, Class<MailItem> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /** How many of the mails with these ids (comma separated) are kept on the device. */
    public int getLocalCount(String dataIds) throws SQLException {
        java.util.List<Long> ids = new java.util.ArrayList<Long>();
        for (String id : dataIds.split(",")) {
            ids.add(Long.valueOf(id.trim()));
        }
        return (int) queryBuilder().where().in("mmktEmailId", ids).countOf();
    }
}
