package com.elvania.crm.storage.dao.mail;

import com.elvania.crm.data.model.mail.MailUnreadCount;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * The MailUnreadCount table; DBHelper.getDao hands it out.
 */
public class MailUnreadCountDaoImpl extends BaseDaoImpl<MailUnreadCount, Long> {

    public MailUnreadCountDaoImpl(ConnectionSource connectionSource, Class<MailUnreadCount> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
