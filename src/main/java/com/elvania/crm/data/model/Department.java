package com.elvania.crm.data.model;

import java.io.Serializable;
import java.util.List;

/**
 * A department of the company with its employees.
 */
public class Department implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private List<Employee> employees;
    /** The managed users of the department, as the statistics filters group them. */
    private transient List<ManageUser> manageUsers = new java.util.ArrayList<ManageUser>();

    public Department() {
    }

    public Department(Long id, String name) {
        this.id = id;
        this.name = name;
    }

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
