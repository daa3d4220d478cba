package com.elvania.crm.data.model.login;

import com.google.gson.JsonObject;

/**
 * The login reply: the session, the tenant, the user's profile and, when the server has it, the
 * start-up configuration, each kept as the JSON the server sent.
 */
public class LoginInfo {

    private JsonObject login;
    private JsonObject tenant;
    private JsonObject userDetail;
    private JsonObject initConfigInfo;

    public JsonObject getLogin() {
        return login;
    }

    public JsonObject getTenant() {
        return tenant;
    }

    public JsonObject getUserDetail() {
        return userDetail;
    }

    public JsonObject getInitConfigInfo() {
        return initConfigInfo;
    }
}
