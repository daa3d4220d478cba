/*
 * Only id and name are table columns. The no-argument constructor lets ORMLite build instances by
 * reflection.
 */
package com.elvania.crm.data.model;

import com.elvania.crm.storage.dao.DepartmentDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * A department of the company with its employees.
 */
@DatabaseTable(tableName = "department", daoClass = DepartmentDaoImpl.class)
public class Department implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true)
    private Long id;
    @DatabaseField
    private String name;
    /**
     * Not a column, and nothing in this class sets it.
     */
    private List<Employee> employees;
    /** The managed users of the department, as the statistics filters group them. */
    private transient List<ManageUser> manageUsers = new java.util.ArrayList<ManageUser>();

    public Department() {
    }

    public Department(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Returns the live list, so callers add to it directly. Being transient, it comes back null
     * after Java deserialization.
     */
    public List<ManageUser> getManageUsers() {
        return manageUsers;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Employee> getEmployees() {
        return employees;
    }
}
