package com.elvania.crm.storage.dao.mail;

import com.elvania.crm.data.model.mail.MailPreview;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * The MailPreview table; DBHelper.getDao hands it out.
 */
public class MailPreviewDaoImpl extends BaseDaoImpl<MailPreview, Long> {

    public MailPreviewDaoImpl(ConnectionSource connectionSource, Class<MailPreview> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
