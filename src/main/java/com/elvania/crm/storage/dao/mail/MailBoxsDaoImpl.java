/*
 * ORMLite DAO for the cached mail boxes, whose userId column holds the owner's employee id. Reads
 * give an empty list on a database error, writes log errors instead of throwing, and saveData
 * matches a box to the stored one by owner and id.
 */
package com.elvania.crm.storage.dao.mail;

import com.elvania.crm.data.model.mail.MailBox;
import com.elvania.crm.util.Utils;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The cached boxes of the mail drawer, per owner.
 */
public class MailBoxsDaoImpl extends BaseDaoImpl<MailBox, Long> {

    private final Logger logger = LoggerFactory.getLogger(MailBoxsDaoImpl.class);

    public MailBoxsDaoImpl(ConnectionSource connectionSource, Class<MailBox> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public List<MailBox> readLocalDataList(Long empId) {
        try {
            // A database error also gives the empty list, so callers cannot tell a failure from an
            // owner with no boxes.
            return queryBuilder().where().eq("userId", new SelectArg(empId)).query();
        } catch (SQLException e) {
            logger.error(Utils.getStackTrace(e));
            return new ArrayList<MailBox>();
        }
    }

    public void update(List<MailBox> boxes) {
        for (MailBox box : boxes) {
            // Each box is updated on its own; one failing is logged and the rest still go through.
            try {
                super.update(box);
            } catch (SQLException e) {
                logger.error(Utils.getStackTrace(e));
            }
        }
    }

    /** Replaces the owner's box of the same id. */
    public void saveData(MailBox box) {
        try {
            List<MailBox> old = queryBuilder().where().eq("userId", new SelectArg(box.getUserId())).and()
                    .eq("id", new SelectArg(box.getId())).query();
            if (!old.isEmpty()) {
                // The stored row's rowId is carried over so createOrUpdate writes over that row;
                // with no match the box is saved with the rowId it has.
                box.setRowId(old.get(0).getRowId());
            }
            createOrUpdate(box);
        } catch (SQLException e) {
            logger.error(Utils.getStackTrace(e));
        }
    }
}
