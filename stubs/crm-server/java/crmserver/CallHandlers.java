package crmserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Call records, recent call contacts and the company address book (departments with employees). */
public class CallHandlers {

    static final int RECORD_PAGE_SIZE = 10;

    public static void register(final CrmServer s) {
        s.on("mobile/call/records", CallHandlers::records);
        s.on("mobile/call/recentContacts", CallHandlers::recentContacts);
        s.on("mobile/call/searchContacts", CallHandlers::searchContacts);
        s.on("mobile/call/syncDataSwitch", CallHandlers::syncDataSwitch);
        s.on("mobile/user/saveUserInfo", CallHandlers::saveUserInfo);
        s.on("mobile/contact/detail", CallHandlers::contactDetail);
        for (JsonObject tenant : s.getStore().table("tenants")) addressBook(s, LoginHandlers.str(tenant, "id"));
    }

    /** Serves the tenant's address book under its path. */
    static void addressBook(CrmServer s, String tenantId) {
        s.on("mobile/rest/" + tenantId + "/employees", c -> employees(c, tenantId));
    }

    /** The user's own records, newest first, RECORD_PAGE_SIZE a page. */
    private static Object records(CrmServer.Call c) {
        String owner = LoginHandlers.str(c.user(), "userName");
        if (!owner.equals(c.require("user"))) throw new CrmServer.Fail(403, "无权访问");
        int page = Integer.parseInt(c.require("page"));
        List<JsonObject> rows = new ArrayList<>(c.store().where("callRecords", "owner", owner));
        // a customer's, contact's or lead's calls; the calls with a feedback
        for (String key : new String[] {"customerId", "linkerId", "leadId"}) {
            String value = c.param(key);
            if (value != null) rows.removeIf(r -> !value.equals(LoginHandlers.str(r, key)));
        }
        if ("1".equals(c.param("feedback"))) rows.removeIf(r -> r.get("feedback") == null || LoginHandlers.str(r, "feedback").isEmpty());
        rows.sort(Comparator.comparing((JsonObject r) -> LoginHandlers.str(r, "startTime")).reversed());
        JsonObject out = new JsonObject();
        out.addProperty("pageNo", page);
        out.addProperty("pageSize", RECORD_PAGE_SIZE);
        out.addProperty("totalCount", rows.size());
        out.add("data", slice(rows, page, RECORD_PAGE_SIZE));
        return out;
    }

    /** The user's recent contacts in the order held, pageCount a page. */
    private static Object recentContacts(CrmServer.Call c) {
        List<JsonObject> rows = c.store().where("callContacts", "owner", LoginHandlers.str(c.user(), "userName"));
        int page = Integer.parseInt(c.require("curPage"));
        int size = Integer.parseInt(c.require("pageCount"));
        JsonObject out = new JsonObject();
        out.addProperty("totalPage", (rows.size() + size - 1) / size);
        out.add("contactList", slice(rows, page, size));
        return out;
    }

    /** The user's call contacts whose name, company or a number holds the keyword, pageCount a page. */
    private static Object searchContacts(CrmServer.Call c) {
        String keyword = c.require("keyword").toLowerCase();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : c.store().where("callContacts", "owner", LoginHandlers.str(c.user(), "userName"))) {
            for (String f : new String[] {"name", "companyName", "compTel", "phone", "tel"}) {
                String v = LoginHandlers.str(r, f);
                if (v != null && v.toLowerCase().contains(keyword)) {
                    rows.add(r);
                    break;
                }
            }
        }
        int page = Integer.parseInt(c.require("curPage"));
        int size = Integer.parseInt(c.require("pageCount"));
        JsonObject out = new JsonObject();
        out.addProperty("totalPage", (rows.size() + size - 1) / size);
        out.add("contactList", slice(rows, page, size));
        return out;
    }

    /** Whether the user's call records are synchronised; off unless the data says so. */
    private static Object syncDataSwitch(CrmServer.Call c) {
        JsonObject row = c.store().find("callSyncSwitches", "userName", LoginHandlers.str(c.user(), "userName"));
        JsonObject out = new JsonObject();
        out.addProperty("open", row != null && row.get("open").getAsBoolean());
        return out;
    }

    /** Saves the user's own profile (mobile, name, addresses, gender, remark) and answers it. */
    private static Object saveUserInfo(CrmServer.Call c) {
        JsonObject user = c.user();
        if (!LoginHandlers.str(user, "userId").equals(c.require("userId"))) throw new CrmServer.Fail(403, "无权访问");
        String mobile = c.require("mobile");
        if (!mobile.matches("1\\d{10}")) throw new CrmServer.Fail(400, "手机号格式不正确");
        JsonObject detail = user.has("userDetail") ? user.getAsJsonObject("userDetail") : new JsonObject();
        detail.add("userId", user.get("userId"));
        String[][] fields = {{"mobile", "mobile"}, {"displayName", "displayName"}, {"addHome", "homeAddress"},
                {"telWork", "workTel"}, {"gender", "gender"}, {"remark", "remark"}};
        for (String[] f : fields) {
            String v = c.param(f[0]);
            if (v != null && !"null".equals(v)) detail.addProperty(f[1], v);
        }
        user.add("userDetail", detail);
        user.addProperty("mobile", mobile);
        if (detail.has("displayName")) user.add("displayName", detail.get("displayName"));
        return detail;
    }

    /** A customer contact of the user's tenant as a form: the contact fields and its values. */
    private static Object contactDetail(CrmServer.Call c) {
        JsonObject contact = c.store().find("customerContacts", "id", c.require("contactId"));
        if (contact == null || !LoginHandlers.str(contact, "tenantId").equals(LoginHandlers.str(c.user(), "tenantId"))) {
            throw new CrmServer.Fail(404, "联系人不存在");
        }
        JsonObject entity = new JsonObject();
        for (String key : contact.keySet()) {
            if (!contact.get(key).isJsonNull()) entity.addProperty(key, contact.get(key).getAsString());
        }
        JsonObject out = new JsonObject();
        JsonArray items = new JsonArray();
        for (JsonObject field : c.store().table("contactFields")) items.add(field);
        out.add("items", items);
        out.add("entity", entity);
        return out;
    }

    /** The tenant's departments, each with its employees. */
    private static Object employees(CrmServer.Call c, String tenantId) {
        if (!tenantId.equals(LoginHandlers.str(c.user(), "tenantId"))) throw new CrmServer.Fail(403, "无权访问");
        JsonArray out = new JsonArray();
        for (JsonObject dept : c.store().where("departments", "tenantId", tenantId)) {
            JsonObject d = new JsonObject();
            d.add("id", dept.get("id"));
            d.add("name", dept.get("name"));
            JsonArray emps = new JsonArray();
            for (JsonObject e : c.store().where("employees", "departmentId", LoginHandlers.str(dept, "id"))) emps.add(e);
            d.add("employees", emps);
            out.add(d);
        }
        return out;
    }

    static JsonArray slice(List<JsonObject> rows, int page, int size) {
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < rows.size() && i < page * size; i++) out.add(rows.get(i));
        return out;
    }

}
