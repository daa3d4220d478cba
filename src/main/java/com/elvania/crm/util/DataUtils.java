package com.elvania.crm.util;

import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.Login;
import com.elvania.crm.data.model.User;
import com.elvania.crm.storage.dao.EmployeeDaoImpl;
import com.elvania.crm.storage.MainApplication;

/**
 * The logged-in user's data: ids, names and role privileges.
 */
public class DataUtils {

    private static Login getLogin() {
        return MainApplication.getInstance().getPreferces().getLogin();
    }

    public static Long getUserId() {
        Login login = getLogin();
        return login == null ? null : login.getUserId();
    }

    /** The tenant's id. */
    public static Long getDbId() {
        Login login = getLogin();
        return login == null ? null : login.getTenantId();
    }

    public static boolean isAdmin() {
        Login login = getLogin();
        return login != null && login.isAdmin();
    }

    /**
     * Whether the logged-in user's role grants the operation on the module. userId names whose
     * data it is (null: the user's own); the role that decides is always the logged-in user's.
     */
    public static boolean isPrivileged(String module, String operation, Long userId) {
        Login login = getLogin();
        return login != null && login.getPrivileges() != null
                && login.getPrivileges().contains(module + "." + operation);
    }

    /** The name of the logged-in user's own employee record, else null. */
    public static String getEmployeeName(Long employeeId) {
        Login login = getLogin();
        if (login != null && employeeId != null && employeeId.equals(login.getEmployeeId())) {
            return login.getDisplayName();
        }
        return null;
    }

    /** The user whose data the module shows: one picked for it, else the logged-in user. */
    public static Long getModuleEmpId(Common.ModuleName module) {
        return MainApplication.getInstance().getPreferces().getModelUserId(module);
    }

    /** The colleague with the given user id in the local address book, else null. */
    public static Employee getEmployee(Long userId) {
        for (Employee employee : new EmployeeDaoImpl(MainApplication.getInstance())
                .queryEmployeeListByCompanyId(new User().getCompanyId())) {
            if (userId.equals(employee.getUserId())) {
                return employee;
            }
        }
        return null;
    }
}
