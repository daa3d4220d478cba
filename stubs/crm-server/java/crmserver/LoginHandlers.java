package crmserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Login, the start-up configuration, the trial sign-up and the tenant's authorized apps. */
public class LoginHandlers {

    public static void register(final CrmServer s) {
        s.onPublic("mobile/login", c -> login(s, c));

        s.on("mobile/authzApp/list", c -> {
            String tenantId = c.require("tenant_id");
            String mine = str(c.user(), "tenantId");
            if (!tenantId.equals(mine)) throw new CrmServer.Fail(403, "无权访问");
            return c.store().where("authzApps", "tenantId", mine);
        });

        s.onPublic("mobile/initConfig", c -> c.store().other("initConfigInfo"));

        // The trial sign-up: the form is kept, then the user goes on to pick a role.
        s.onPublic("mobile/experience/inputTryInfo", c -> {
            JsonObject info = new JsonObject();
            for (String f : new String[] {"name", "companyName", "positionName", "email"}) info.addProperty(f, c.require(f));
            c.store().insert("tryInfos", info);
            JsonObject reply = new JsonObject();
            reply.addProperty("redirect", "chooseRole");
            return reply;
        });
    }

    private static Object login(CrmServer s, CrmServer.Call c) {
        String account = c.require("account");
        String password = c.require("password");
        JsonObject user = c.store().find("users", "userName", account);
        if (user == null || !password.equals(str(user, "password"))) throw new CrmServer.Fail(1001, "账号或密码错误");
        if ("disabled".equals(str(user, "status"))) throw new CrmServer.Fail(1002, "账号已停用");

        JsonObject login = new JsonObject();
        for (String f : new String[] {"userId", "userName", "displayName"}) login.add(f, user.get(f));
        login.addProperty("code", s.openSession(user));
        login.add("tenantId", user.get("tenantId"));
        login.add("employeeId", user.get("employeeId"));
        for (String f : new String[] {"admin", "manager", "privileges"}) login.add(f, user.get(f));

        JsonObject detail;
        if (user.has("userDetail") && user.get("userDetail").isJsonObject()) {
            detail = user.getAsJsonObject("userDetail").deepCopy();
            detail.remove("password");
        } else {
            detail = new JsonObject();
            detail.add("userId", user.get("userId"));
            detail.add("displayName", user.get("displayName"));
            detail.add("mobile", user.get("mobile"));
        }

        String tid = str(user, "tenantId");
        JsonObject data = new JsonObject();
        data.add("login", login);
        data.add("tenant", tid == null ? null : c.store().find("tenants", "id", tid));
        data.add("userDetail", detail);
        JsonElement init = c.store().other("initConfigInfo");
        if (init != null) data.add("initConfigInfo", init);
        return data;
    }

    static String str(JsonObject o, String field) {
        JsonElement v = o.get(field);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }
}
