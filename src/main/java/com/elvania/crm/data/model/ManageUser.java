/*
 * A serializable bean with a getter and setter for each of its four fields, whose identity is its
 * id alone.
 */
package com.elvania.crm.data.model;

import java.io.Serializable;

/**
 * A user whom the logged-in user manages, with the department they belong to.
 */
public class ManageUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String displayName;
    private Long deptId;
    private String depName;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Long getDeptId() {
        return deptId;
    }

    public void setDeptId(Long deptId) {
        this.deptId = deptId;
    }

    public String getDepName() {
        return depName;
    }

    public void setDepName(String depName) {
        this.depName = depName;
    }

    /** The same user, whichever list holds the object. */
    @Override
    public boolean equals(Object o) {
        // Equal only when this id is set and matches the other's; name and department are ignored.
        // For example, two users with id 5 but different names count as one, so a list's contains
        // or remove finds either.
        return o instanceof ManageUser && id != null && id.equals(((ManageUser) o).id);
    }

    @Override
    public int hashCode() {
        // Hashes the id alone, in line with equals; a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }
}
