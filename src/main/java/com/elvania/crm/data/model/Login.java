package com.elvania.crm.data.model;

import java.util.List;

/**
 * The logged-in user as the login reply gives it; kept as JSON under LOGIN_INFO.
 */
public class Login {

    private Long userId;
    private String userName;
    private String displayName;
    private String code;
    private Long employeeId;
    private Long tenantId;
    private boolean admin;
    private boolean manager;
    /** "Module.operation" entries, e.g. "Email.manager". */
    private List<String> privileges;

    public Long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getCode() {
        return code;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public boolean isAdmin() {
        return admin;
    }

    public boolean isManager() {
        return manager;
    }

    public List<String> getPrivileges() {
        return privileges;
    }
}
