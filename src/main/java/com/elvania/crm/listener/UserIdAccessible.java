package com.elvania.crm.listener;

/** Something that names a user by id, which a person picker can fill. */
public interface UserIdAccessible {
    Long getUserId();

    void setUserId(Long userId);
}
