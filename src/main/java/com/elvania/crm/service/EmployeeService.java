/*
 * Flattens the departments' employee lists into one list, stamping each employee with its
 * department's id and name, and hands it to EmployeeDaoImpl.replaceCompanyEmployees, which deletes
 * the company's stored employees before writing these.
 */
package com.elvania.crm.service;

import com.elvania.crm.data.model.Department;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.User;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.dao.EmployeeDaoImpl;
import com.elvania.crm.util.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the local company address book in step with the server.
 */
public class EmployeeService {

    private final Logger logger = LoggerFactory.getLogger(EmployeeService.class);

    /** Stores the employees of the departments as the company's address book. */
    public void synEmployees(List<Department> departments) {
        // A null list returns before the delete, so the stored address book stays as it is; an
        // empty list still reaches the replace and empties it.
        if (departments == null) {
            return;
        }
        List<Employee> employees = new ArrayList<Employee>();
        for (Department department : departments) {
            if (department.getEmployees() != null) {
                for (Employee employee : department.getEmployees()) {
                    employee.setDepartmentId(department.getId());
                    employee.setDeptName(department.getName());
                    employees.add(employee);
                }
            }
        }
        try {
            new EmployeeDaoImpl(MainApplication.getInstance())
                    .replaceCompanyEmployees(new User().getCompanyId(), employees);
        } catch (Exception e) {
            // Failures are only logged, so the caller gets no sign that the sync did not happen.
            logger.error(Utils.getStackTrace(e));
        }
    }
}
