/*
 * Adds to UserInfoBean only a toString that prints the department id and name, display name and
 * user id through the inherited getters.
 */
package com.elvania.crm.data.model.approval;

import java.io.Serializable;

public class AgenterBean extends UserInfoBean implements Serializable {
    @Override
    public String toString() {
        return "AgenterBean{" +
                "depId=" + getDepId() +
                ", depName='" + getDepName() + '\'' +
                ", displayName='" + getDisplayName() + '\'' +
                ", userId=" + getUserId() +
                '}';
    }
}
