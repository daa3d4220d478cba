package com.elvania.crm.data.model;

import com.elvania.crm.storage.dao.LoginDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * The logged-in user as the login reply gives it; kept as JSON under LOGIN_INFO. The accounts
 * that logged in on this device are also kept in the database, by id and names only.
 */
@DatabaseTable(tableName = "login", daoClass = LoginDaoImpl.class)
public class Login {

    @DatabaseField(id = true)
    private Long userId;
    @DatabaseField
    private String userName;
    @DatabaseField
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
