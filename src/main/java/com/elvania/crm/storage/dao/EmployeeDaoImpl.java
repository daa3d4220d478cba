package com.elvania.crm.storage.dao;

import android.content.Context;

import com.elvania.crm.data.model.Employee;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.Utils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The company address book in the local database.
 */
public class EmployeeDaoImpl {

    private final Logger logger = LoggerFactory.getLogger(EmployeeDaoImpl.class);
    private final Dao<Employee, Long> dao;

    public EmployeeDaoImpl(Context context) {
        try {
            dao = DBHelper.getInstance().getDao(Employee.class);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The employee of the id, or null when the address book does not hold them. */
    public Employee getEmployee(Long id) throws SQLException {
        return dao.queryForId(id);
    }

    public static EmployeeDaoImpl getInstance() {
        return new EmployeeDaoImpl(MainApplication.getInstance());
    }

    public Employee queryById(Long id) {
        try {
            return dao.queryForId(id);
        } catch (SQLException e) {
            logger.error(Utils.getStackTrace(e));
            return null;
        }
    }

    /** The employee whose IM account (the user id's digits) this is, else null. */
    public Employee getEmployee(String account) {
        try {
            return dao.queryBuilder().where().eq("userId", new SelectArg(Long.valueOf(account))).queryForFirst();
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
            return null;
        }
    }

    /** The enabled employees whose name holds the keyword, case aside. */
    public List<Employee> queryByName(String keyword) {
        try {
            return dao.queryBuilder().where().like("displayName", new SelectArg("%" + keyword + "%")).and()
                    .eq("disabled", false).query();
        } catch (SQLException e) {
            logger.error(Utils.getStackTrace(e));
            return new ArrayList<Employee>();
        }
    }

    /** Adds the employee or replaces the stored one; the company stays the stored one's. */
    public void saveOrUpdate(Employee employee) {
        try {
            Employee stored = dao.queryForId(employee.getId());
            if (stored != null) {
                employee.setCompanyId(stored.getCompanyId());
            }
            dao.createOrUpdate(employee);
        } catch (SQLException e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    /** Enables or disables the user's employee record. */
    public void updateUserAbled(Long userId, boolean abled) {
        try {
            UpdateBuilder<Employee, Long> update = dao.updateBuilder();
            update.updateColumnValue("disabled", !abled).where().eq("userId", new SelectArg(userId));
            update.update();
        } catch (SQLException e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    public List<Employee> queryEmployeeListByCompanyId(String companyId) {
        try {
            return dao.queryBuilder().where().eq("companyId", new SelectArg(companyId)).query();
        } catch (SQLException e) {
            logger.error(Utils.getStackTrace(e));
            return new ArrayList<Employee>();
        }
    }

    /** Replaces the company's employees with the given ones. */
    public void replaceCompanyEmployees(String companyId, List<Employee> employees) throws SQLException {
        DeleteBuilder<Employee, Long> delete = dao.deleteBuilder();
        delete.where().eq("companyId", new SelectArg(companyId));
        delete.delete();
        for (Employee employee : employees) {
            employee.setCompanyId(companyId);
            dao.createOrUpdate(employee);
        }
    }
}
