/*
 * Opens the app's SQLite database through ORMLite and makes sure each entity table in TABLES
 * exists. MainApplication creates the one instance through open, and getInstance returns null
 * before that. Creation and upgrade take the same path, so a table missing from the database is
 * added at either point.
 */
package com.elvania.crm.storage;

import android.database.sqlite.SQLiteDatabase;

import com.elvania.crm.data.model.AuthzApp;
import com.elvania.crm.data.model.Department;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.customer.saas.Customer;
import com.elvania.crm.data.model.Login;
import com.elvania.crm.data.model.mail.MailBox;
import com.elvania.crm.data.model.mail.MailItem;
import com.elvania.crm.data.model.mail.MailPreview;
import com.elvania.crm.data.model.mail.MailUnreadCount;
import com.elvania.crm.data.model.dynamic.Stream;
import com.elvania.crm.data.model.task.ScheduleTask;
import com.elvania.crm.util.Utils;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.netease.notification.CustomNotification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The app's SQLite database through ORMLite. getDao gives each entity's own DAO class.
 */
public class DBHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "crm.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade once on devices that hold a lower
     * version.
     */
    private static final int DATABASE_VERSION = 4;
    /** Every table of the database. */
    private static final Class<?>[] TABLES = {AuthzApp.class, Login.class, Employee.class, Department.class, Customer.class,
            CustomNotification.class, MailItem.class, MailPreview.class, MailUnreadCount.class, ScheduleTask.class,
            Stream.class, MailBox.class};

    private static DBHelper instance;

    private final Logger logger = LoggerFactory.getLogger(DBHelper.class);

    private DBHelper(MainApplication application) {
        super(application, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /** Opened once by MainApplication.onCreate. */
    static void open(MainApplication application) {
        instance = new DBHelper(application);
    }

    public static DBHelper getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // Tables are created in array order; an exception stops the loop, so the tables after
            // the failing one are not created in that pass, and it is only logged.
            for (Class<?> table : TABLES) {
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // createTableIfNotExists leaves an existing table as it is, so an upgrade adds only the
        // tables new to TABLES and existing tables keep the schema they have.
        onCreate(database, connectionSource);
    }
}
