package com.elvania.crm.data.model.trail;

import java.io.Serializable;

/**
 * A colleague that leads can be handed to.
 */
public class TrailMemberInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private long userId;
    private String displayName;

    public long getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }
}
