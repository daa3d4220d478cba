/*
 * Gives the logged-in user's name by reading the saved login afresh on every call, so the one
 * shared instance holds no state of its own and always reflects the current login.
 */
package com.elvania.crm.data.model;

import com.elvania.crm.storage.MainApplication;

/**
 * Who is logged in, read from the saved login.
 */
public class UserContext {

    private static final UserContext DEFAULT = new UserContext();

    public static UserContext getDefaultInstance() {
        return DEFAULT;
    }

    public String getUserName() {
        Login login = MainApplication.getInstance().getPreferces().getLogin();
        return login == null ? null : login.getUserName();
    }
}
