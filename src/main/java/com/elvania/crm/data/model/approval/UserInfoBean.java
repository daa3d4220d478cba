/*
 * A person picked in an approval flow, whose name and id are exposed through the two accessor
 * interfaces; two beans are equal only when department id, department name, display name and user
 * id all match.
 */
package com.elvania.crm.data.model.approval;

import com.elvania.crm.listener.DislayNameAccessible;
import com.elvania.crm.listener.UserIdAccessible;

import java.io.Serializable;

/**
 * A person in an approval flow: user id, name and department.
 */
public class UserInfoBean implements Serializable, DislayNameAccessible, UserIdAccessible {

    private Long depId;
    private String depName;
    private String displayName;
    private Long userId;

    public Long getDepId() {
        return depId;
    }

    public String getDepName() {
        return depName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Changing the name or the id changes equals and hashCode, so a bean must not change while it
     * is a key of a hash map or a member of a hash set.
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UserInfoBean that = (UserInfoBean) o;
        return eq(depId, that.depId) && eq(depName, that.depName) && eq(displayName, that.displayName)
                && eq(userId, that.userId);
    }

    /**
     * Two nulls count as equal; a null and a value do not.
     */
    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the four fields that equals compares, so equal beans hash alike.
        return java.util.Arrays.hashCode(new Object[] {depId, depName, displayName, userId});
    }
}
