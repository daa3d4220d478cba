package com.elvania.crm.util;

import android.content.Context;

import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.Login;
import com.elvania.crm.data.model.Tenant;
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

    /**
     * The employee whose data the module shows: the one chosen for it (XCommonBottom), else the
     * logged-in user's own.
     */
    public static Long getModuleEmpId(Common.ModuleName moduleName) {
        String chosen = MainApplication.getInstance().getSharedPreferences("modelUser", Context.MODE_PRIVATE)
                .getString(moduleName + "Id", null);
        Login login = getLogin();
        return chosen != null ? Long.valueOf(chosen) : login == null ? null : login.getEmployeeId();
    }

    /** The employee's name; the id's digits while the address book does not know it. */
    public static String getEmployeeName(Long employeeId) {
        Login login = getLogin();
        if (login != null && employeeId != null && employeeId.equals(login.getEmployeeId())) {
            return login.getDisplayName();
        }
        Employee employee = employeeId == null ? null : EmployeeDaoImpl.getInstance().queryById(employeeId);
        return employee != null ? employee.getDisplayName() : String.valueOf(employeeId);
    }

    /** The user's IM and mail account: the user id's digits. */
    public static String getAccount() {
        Long userId = getUserId();
        return userId == null ? null : String.valueOf(userId);
    }

    /** Whether the tenant is a trial (experience) company. */
    public static boolean isExperienceType() {
        Tenant tenant = MainApplication.getInstance().getPreferces().getTenant();
        return tenant != null && "experience".equals(tenant.getEdition());
    }


    /** An unread count as a badge shows it. */
    public static String displayUnreadCount(int count) {
        return count > 99 ? "99+" : String.valueOf(count);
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

    /** Whether the tenant has the Pro edition (bought or on trial), which adds the call records. */
    public static boolean isPreUser() {
        Tenant tenant = MainApplication.getInstance().getPreferces().getTenant();
        return tenant != null && tenant.getEdition() != null && tenant.getEdition().startsWith("pro");
    }
}
