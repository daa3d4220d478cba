package com.elvania.crm.storage.dao;

import android.content.Context;

import com.elvania.crm.data.model.Employee;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.util.Utils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;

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
