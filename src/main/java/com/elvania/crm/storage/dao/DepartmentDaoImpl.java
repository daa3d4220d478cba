/*
 * ORMLite DAO over the Department table keyed by a Long id, adding only an insert-or-update to the
 * inherited operations.
 */
package com.elvania.crm.storage.dao;

import com.elvania.crm.data.model.Department;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * The company's departments in the local database; DBHelper.getDao hands it out.
 */
public class DepartmentDaoImpl extends BaseDaoImpl<Department, Long> {

    public DepartmentDaoImpl(ConnectionSource connectionSource, Class<Department> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public void saveOrUpdate(Department department) throws SQLException {
        // A department whose id is already stored is updated in place, not added twice.
        createOrUpdate(department);
    }
}
