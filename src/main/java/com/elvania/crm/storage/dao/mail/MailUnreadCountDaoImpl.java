/*
 * Caches unread counts per owner and folder: saveData overwrites the matching row and
 * getUnreadCount reads it back, both through find, which matches the ownerId, folderId and
 * contactMail columns. An SQLException is logged in both and not thrown.
 */
package com.elvania.crm.storage.dao.mail;

import com.elvania.crm.data.model.mail.MailUnreadCount;
import com.elvania.crm.util.Utils;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.sql.SQLException;
import java.util.List;

/**
 * The cached unread counts, one row per owner and folder.
 */
public class MailUnreadCountDaoImpl extends BaseDaoImpl<MailUnreadCount, Long> {

    private final Logger logger = LoggerFactory.getLogger(MailUnreadCountDaoImpl.class);

    public MailUnreadCountDaoImpl(ConnectionSource connectionSource, Class<MailUnreadCount> dataClass)
            throws SQLException {
        super(connectionSource, dataClass);
    }

    /** Replaces the owner's row of the folder. */
    public void saveData(MailUnreadCount count) {
        try {
            // The lookup here always uses contactMail false, and the found row's rowId is reused
            // so createOrUpdate replaces it instead of adding a second row.
            List<MailUnreadCount> old = find(count.getUserId(), count.getFolderId(), false);
            if (!old.isEmpty()) {
                count.setRowId(old.get(0).getRowId());
            }
            createOrUpdate(count);
        } catch (SQLException e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    /** The owner's unread mails in the folder; 0 when not counted yet. */
    public int getUnreadCount(Long empId, Long folderId, boolean isContactMail) {
        try {
            List<MailUnreadCount> rows = find(empId, folderId, isContactMail);
            // Only the first matching row is read; with no row, or after an SQLException, the
            // result is 0, the same as a folder with no unread mail.
            return rows.isEmpty() ? 0 : rows.get(0).getUnreadCount();
        } catch (SQLException e) {
            logger.error(Utils.getStackTrace(e));
            return 0;
        }
    }

    private List<MailUnreadCount> find(Long empId, Long folderId, boolean isContactMail) throws SQLException {
        // All three conditions must hold, so a row stored for contact mail is found only when
        // isContactMail is true.
        return queryBuilder().where().eq("ownerId", new SelectArg(empId)).and()
                .eq("folderId", new SelectArg(folderId)).and().eq("contactMail", isContactMail).query();
    }
}
