/*
 * A row of the ORMLite employee table keyed by id; with no daoClass named, ORMLite's default DAO
 * serves it. userIds is the only field without @DatabaseField, so it is never written to the
 * table.
 */
package com.elvania.crm.data.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A colleague of the company address book, kept in the local database.
 */
@DatabaseTable(tableName = "employee")
public class Employee implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true)
    private Long id;
    @DatabaseField
    private Long userId;
    @DatabaseField
    private String displayName;
    @DatabaseField
    private String phone;
    @DatabaseField
    private String mobile;
    @DatabaseField
    private String companyId;
    @DatabaseField
    private Long departmentId;
    @DatabaseField
    private String deptName;
    @DatabaseField
    private boolean disabled;
    /** The users an enable or disable notification names. */
    private ArrayList<Long> userIds;

    public Long getId() {
        return id;
    }

    public Long getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public Long getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(Long departmentId) {
        this.departmentId = departmentId;
    }

    /**
     * Reads the same departmentId field as getDepartmentId.
     */
    public Long getDeptId() {
        return departmentId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public ArrayList<Long> getUserIds() {
        return userIds;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    /**
     * Shallow copy from Object.clone. The userIds list is shared with the original, so changing
     * that list through the copy changes the original's too. Setters such as setPhone only replace
     * the copy's own field.
     */
    @Override
    public Employee clone() throws CloneNotSupportedException {
        return (Employee) super.clone();
    }

    /** The name the address book is sorted by. */
    @Override
    public String toString() {
        // Returns null while displayName is unset, so any sort or text built from toString must
        // handle null.
        return displayName;
    }
}
