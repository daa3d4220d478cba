package com.elvania.crm.storage.dao.mail;

import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.constant.MailConstant;
import com.elvania.crm.data.model.mail.MailItem;
import com.elvania.crm.util.Utils;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The cached mail list, per owner. A folder's rows are those with its folderId; the red-flag view
 * holds the flagged mails, a tag view its tagId's, a customer's or contact's view their mails.
 * Contact mail is not cached apart, so the isContactMail arguments change nothing.
 */
public class MailItemDaoImpl extends BaseDaoImpl<MailItem, Long> {

    private final Logger logger = LoggerFactory.getLogger(MailItemDaoImpl.class);

    public MailItemDaoImpl(ConnectionSource connectionSource, Class<MailItem> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /** The owner's cached mails of the folder, tag, customer or contact, newest first. */
    public List<MailItem> readLocalList(Long empId, long folderId, boolean isContactMail, String module,
                                        String itemId, boolean isTags) throws SQLException {
        Where<MailItem, Long> where = queryBuilder().orderBy("sentDateTime", false).where();
        where.eq("userId", new SelectArg(empId)).and();
        if (Common.Module.CUSTOMER.getName().equals(module)) {
            where.eq("custId", new SelectArg(itemId));
        } else if (Common.Module.CONTACT.getName().equals(module)) {
            where.eq("contactId", new SelectArg(itemId));
        } else if (isTags) {
            where.eq("tagId", new SelectArg(folderId));
        } else if (folderId == MailConstant.MailFolder.REDFLAG.getValue()) {
            where.eq("flag", new SelectArg(1));
        } else {
            where.eq("folderId", new SelectArg(folderId));
        }
        return where.query();
    }

    /** Drops the owner's cached folder (for the red-flag view, the flagged mails). */
    public void delete(Long empId, Long folderId, boolean isContactMail) {
        try {
            DeleteBuilder<MailItem, Long> delete = deleteBuilder();
            Where<MailItem, Long> where = delete.where().eq("userId", new SelectArg(empId)).and();
            if (folderId == MailConstant.MailFolder.REDFLAG.getValue()) {
                where.eq("flag", new SelectArg(1));
            } else {
                where.eq("folderId", new SelectArg(folderId));
            }
            delete.delete();
        } catch (SQLException e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    public void saveOrUpdate(MailItem mailItem) {
        try {
            createOrUpdate(mailItem);
        } catch (SQLException e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    public void saveData(MailItem mailItem) {
        saveOrUpdate(mailItem);
    }

    /** Writes a mail made on the phone, such as a saved draft, over any cached copy, keeping its owner. */
    public void updateItem(MailItem mailItem) {
        MailItem cached = getDataByDataId(mailItem.getDataId());
        if (cached != null) {
            mailItem.setUserId(cached.getUserId());
        }
        saveOrUpdate(mailItem);
    }

    @Override
    public int update(MailItem mailItem) {
        try {
            return super.update(mailItem);
        } catch (SQLException e) {
            logger.error(Utils.getStackTrace(e));
            return 0;
        }
    }

    public void deleteByDataId(Long dataId) {
        try {
            deleteById(dataId);
        } catch (SQLException e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    public MailItem getDataByDataId(Long dataId) {
        try {
            return queryForId(dataId);
        } catch (SQLException e) {
            logger.error(Utils.getStackTrace(e));
            return null;
        }
    }

    public void updateFolderId(Long dataId, Long folderId) {
        try {
            UpdateBuilder<MailItem, Long> update = updateBuilder();
            update.updateColumnValue("folderId", new SelectArg(folderId));
            update.where().eq("dataId", new SelectArg(dataId));
            update.update();
        } catch (SQLException e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    /** How many of the mails, given as "11,12", are cached (by their mmktEmailId). */
    public int getLocalCount(String dataIds) throws SQLException {
        List<Long> ids = new ArrayList<Long>();
        for (String id : dataIds.split(",")) {
            ids.add(Long.valueOf(id.trim()));
        }
        return (int) queryBuilder().where().in("mmktEmailId", ids).countOf();
    }
}
