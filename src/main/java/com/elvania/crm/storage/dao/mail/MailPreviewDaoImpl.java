/*
 * ORMLite DAO for cached mail previews, with a delete by id that logs database errors rather than
 * throwing them.
 */
package com.elvania.crm.storage.dao.mail;

import com.elvania.crm.data.model.mail.MailPreview;
import com.elvania.crm.util.Utils;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.sql.SQLException;

/**
 * The cached mail previews, by the mail's dataId.
 */
public class MailPreviewDaoImpl extends BaseDaoImpl<MailPreview, Long> {

    private final Logger logger = LoggerFactory.getLogger(MailPreviewDaoImpl.class);

    public MailPreviewDaoImpl(ConnectionSource connectionSource, Class<MailPreview> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public void deleteDataById(Long dataId) {
        try {
            // Removing an id that is not stored changes nothing, and an SQLException is only
            // logged, so the caller sees neither case.
            deleteById(dataId);
        } catch (SQLException e) {
            logger.error(Utils.getStackTrace(e));
        }
    }
}
