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
        for (JsonObject tenant : s.getStore().table("tenants")) {
            final String tenantId = LoginHandlers.str(tenant, "id");
            s.on("mobile/rest/" + tenantId + "/employees", c -> employees(c, tenantId));
        }
    }

    /** The user's own records, newest first, RECORD_PAGE_SIZE a page. */
    private static Object records(CrmServer.Call c) {
        String owner = LoginHandlers.str(c.user(), "userName");
        if (!owner.equals(c.require("user"))) throw new CrmServer.Fail(403, "无权访问");
        int page = Integer.parseInt(c.require("page"));
        List<JsonObject> rows = new ArrayList<>(c.store().where("callRecords", "owner", owner));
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
