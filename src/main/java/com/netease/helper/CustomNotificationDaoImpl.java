/*
 * ORMLite data access for stored system notifications: inserts, per-user queries by type, deletes
 * and read marking. The query and the read marking share the where helper, which limits rows to
 * one user and a set of type names in the messageType column. The four data methods log and
 * swallow SQLException, so callers see no error: a failed query returns an empty list and a failed
 * write changes nothing.
 */
package com.netease.helper;

import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.util.Utils;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.netease.notification.CustomNotification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The system notifications kept on the device (table im_system_alert), per user and type.
 */
public class CustomNotificationDaoImpl extends BaseDaoImpl<CustomNotification, Long> {

    /**
     * Column holding the type's enum name; the where helper filters on it.
     */
    private static final String MESSAGE_TYPE = "messageType";

    private final Logger logger = LoggerFactory.getLogger(CustomNotificationDaoImpl.class);

    public CustomNotificationDaoImpl(ConnectionSource connectionSource, Class<CustomNotification> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Looks the DAO up through the app's database helper and casts it, so the DAO registered for
     * CustomNotification must be this class. An SQLException here becomes an unchecked
     * IllegalStateException.
     */
    public static CustomNotificationDaoImpl getInstance() {
        try {
            return (CustomNotificationDaoImpl) DBHelper.getInstance().getDao(CustomNotification.class);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stores the notification as a new row. */
    public void saveData(CustomNotification notification) {
        try {
            // Inserts a new row each time; saving the same notification twice stores two rows.
            create(notification);
        } catch (SQLException e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    /** The user's notifications of these types, oldest first. */
    public List<CustomNotification> queryByTypes(Long userId, List<CustomNotification.Type> types) {
        try {
            // Ascending created time puts the oldest first. The where helper adds the user and
            // type filters to the same builder before query runs.
            return where(queryBuilder().orderBy(CustomNotification.CREATED_TIME, true).where(), userId, types).query();
        } catch (SQLException e) {
            logger.error(Utils.getStackTrace(e));
            return new ArrayList<CustomNotification>();
        }
    }

    /** Deletes the user's stored rows of the notification that hold this content. */
    public void deleteData(Long userId, String dataId, String content) {
        try {
            DeleteBuilder<CustomNotification, Long> delete = deleteBuilder();
            // SelectArg binds dataId and content as parameters rather than inlining them. Every
            // row matching all three columns is removed, so duplicates go together.
            delete.where().eq(CustomNotification.USER_ID, userId).and().eq("dataId", new SelectArg(dataId))
                    .and().eq(CustomNotification.CONTENT, new SelectArg(content));
            delete.delete();
        } catch (SQLException e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    public void markRead(Long userId, List<CustomNotification.Type> types) {
        try {
            UpdateBuilder<CustomNotification, Long> update = updateBuilder();
            // Sets read on every row of the user's listed types, whether or not they were already
            // read.
            update.updateColumnValue("read", true);
            where(update.where(), userId, types);
            update.update();
        } catch (SQLException e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    /**
     * Matches types by enum name, so rows stored under a name that is no longer a constant are
     * never matched. Returns the same Where, so callers can chain query on it.
     */
    private static Where<CustomNotification, Long> where(Where<CustomNotification, Long> where, Long userId,
                                                             List<CustomNotification.Type> types) throws SQLException {
        List<String> names = new ArrayList<String>();
        for (CustomNotification.Type type : types) {
            names.add(type.name());
        }
        // For example, user 7 with email and leads gives: user id column = 7 AND messageType IN
        // ('email', 'leads').
        return where.eq(CustomNotification.USER_ID, userId).and().in(MESSAGE_TYPE, names);
    }
}
