package crmserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Login, the start-up configuration, the trial sign-up and its roles, registration by phone and the tenant's authorized apps. */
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
            for (String f : new String[] {"account", "name", "companyName", "positionName", "email"}) info.addProperty(f, c.require(f));
            c.store().insert("tryInfos", info);
            JsonObject reply = new JsonObject();
            reply.addProperty("redirect", "chooseRole");
            return reply;
        });
        s.onPublic("mobile/experience/tryRoles", c -> c.store().table("tryRoles"));
        // A role picked: the sign-up's account logs into its trial company (both made at the first pick) with that role.
        s.onPublic("mobile/experience/chooseRole", c -> {
            String account = c.require("account");
            List<JsonObject> infos = c.store().where("tryInfos", "account", account);
            JsonObject role = c.store().find("tryRoles", "id", c.require("roleId"));
            if (infos.isEmpty()) throw new CrmServer.Fail(404, "请先填写试用信息");
            if (role == null) throw new CrmServer.Fail(404, "没有该角色");
            JsonObject user = c.store().find("users", "userName", account);
            if (user == null) {
                JsonObject info = infos.get(infos.size() - 1);
                user = newCompany(s, c, account, str(info, "name"), str(info, "companyName"));
                user.addProperty("trial", true);
            } else if (!user.has("trial")) {
                throw new CrmServer.Fail(1003, "该账号已注册，请直接登录");
            }
            for (String f : new String[] {"admin", "manager", "privileges"}) user.add(f, role.get(f));
            return loginReply(s, c, user);
        });

        // Registration by phone. The code goes by SMS, which this replacement can't send: it keeps it in smsCodes.
        s.onPublic("mobile/register/sendCode", c -> {
            String phone = c.require("phone");
            if (c.store().find("users", "userName", phone) != null) throw new CrmServer.Fail(1003, "该手机号已注册");
            c.store().delete("smsCodes", "phone", phone);
            JsonObject sms = new JsonObject();
            sms.addProperty("phone", phone);
            sms.addProperty("code", String.format("%06d", new SecureRandom().nextInt(1000000)));
            c.store().insert("smsCodes", sms);
            return null;
        });
        // The right code makes the account: its own company, the first of the tryRoles (its creator's) and the password.
        s.onPublic("mobile/register/submit", c -> {
            String phone = c.require("phone");
            JsonObject sms = c.store().find("smsCodes", "phone", phone);
            if (sms == null || !str(sms, "code").equals(c.require("code"))) throw new CrmServer.Fail(1004, "验证码错误");
            String password = c.require("password");
            c.store().delete("smsCodes", "phone", phone);
            JsonObject user = newCompany(s, c, phone, phone, phone);
            user.addProperty("password", password);
            JsonObject role = c.store().table("tryRoles").get(0);
            for (String f : new String[] {"admin", "manager", "privileges"}) user.add(f, role.get(f));
            return null;
        });
    }

    /** A new tenant (the data's newTenant, its days counted from now), its first user and its address book. */
    private static JsonObject newCompany(CrmServer s, CrmServer.Call c, String userName, String displayName, String company) {
        JsonObject tenant = c.store().other("newTenant").getAsJsonObject().deepCopy();
        tenant.addProperty("servicesname", company);
        long days = tenant.get("serviceDaysAvailable").getAsLong();
        tenant.addProperty("endTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                .format(new Date(System.currentTimeMillis() + days * 24 * 3600 * 1000)));
        c.store().insert("tenants", tenant);
        long id = c.store().nextId("employees");
        for (JsonObject u : c.store().table("users")) id = Math.max(id, u.get("userId").getAsLong() + 1);
        JsonObject user = new JsonObject();
        user.addProperty("userId", id);
        user.addProperty("employeeId", id);
        user.addProperty("userName", userName);
        user.addProperty("displayName", displayName);
        user.addProperty("mobile", userName);
        user.add("tenantId", tenant.get("id"));
        user.addProperty("status", "active");
        c.store().table("users").add(user);
        JsonObject dept = new JsonObject();
        dept.add("tenantId", tenant.get("id"));
        dept.addProperty("name", company);
        c.store().insert("departments", dept);
        JsonObject employee = new JsonObject();
        for (String f : new String[] {"userId", "displayName", "mobile"}) employee.add(f, user.get(f));
        employee.addProperty("id", id);
        employee.add("departmentId", dept.get("id"));
        employee.addProperty("phone", "");
        c.store().insert("employees", employee);
        CallHandlers.addressBook(s, str(tenant, "id"));
        return user;
    }

    private static Object login(CrmServer s, CrmServer.Call c) {
        String account = c.require("account");
        String password = c.require("password");
        JsonObject user = c.store().find("users", "userName", account);
        if (user == null || !password.equals(str(user, "password"))) throw new CrmServer.Fail(1001, "账号或密码错误");
        if ("disabled".equals(str(user, "status"))) throw new CrmServer.Fail(1002, "账号已停用");
        return loginReply(s, c, user);
    }

    /** The session opened for the user, with its tenant, profile and the start-up configuration. */
    private static Object loginReply(CrmServer s, CrmServer.Call c, JsonObject user) {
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
