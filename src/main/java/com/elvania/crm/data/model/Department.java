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
