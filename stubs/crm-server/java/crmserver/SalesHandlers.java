package crmserver;

import static crmserver.LoginHandlers.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Customers (with contacts, favourites, high-seas pools and marketing activities), leads (statuses,
 * close reasons, duplicates and merging), opportunities (stages, lost reasons, product lines,
 * competitors) and the contracts of a customer. Each step checks the user's privilege ("Module.op").
 */
public class SalesHandlers {

    static final int PAGE_SIZE = 10;

    public static void register(final CrmServer s) {
        s.on("mobile/customer/list", SalesHandlers::customers);
        s.on("mobile/customer/filters", c -> c.store().table("customerFilters"));
        s.on("mobile/customer/contacts", c -> {
            need(c, "Customer.query");
            return c.store().where("customerContacts", "customerId", c.require("ids"));
        });
        s.on("mobile/customer/collection", SalesHandlers::collect);
        s.on("mobile/customer/delete", c -> {
            need(c, "Customer.delete");
            JsonObject customer = get(c, "customers", c.require("id"));
            if (!me(c).equals(str(customer, "ownerId"))) throw new CrmServer.Fail(403, "不是您的客户");
            c.store().delete("customerContacts", "customerId", c.require("id"));
            return c.store().delete("customers", "id", c.require("id"));
        });
        s.on("mobile/customer/detail", c -> {
            need(c, "Customer.query");
            return form(c, "customerFields", customer(c));
        });
        s.on("mobile/customer/save", c -> {
            need(c, "Customer.update");
            JsonObject customer = save(c, "customerFields", customer(c));
            customer.addProperty("updatedDate", RestHandlers.now());
            return form(c, "customerFields", customer);
        });
        s.on("mobile/market/customer/unbind", c -> {
            need(c, "MarketActivity.deleteCustomer");
            JsonArray activities = get(c, "customers", c.require("customerIds")).getAsJsonArray("activityIds");
            if (activities == null || !activities.remove(new JsonPrimitive(Long.parseLong(c.require("activityId"))))) {
                throw new CrmServer.Fail(404, "客户不在该活动中");
            }
            return true;
        });
        s.on("mobile/highsea/pools", c -> c.store().table("highseaPools"));
        s.on("mobile/highsea/receive", c -> highSea(c, "receive", "ownerId", new JsonPrimitive(Long.parseLong(me(c)))));
        s.on("mobile/highsea/assign", c -> highSea(c, "assignment", "ownerId", employeeOf(c, c.require("userId"))));
        s.on("mobile/highsea/move", c -> highSea(c, "move", "poolId", get(c, "highseaPools", c.require("poolId")).get("id")));

        s.on("mobile/leads/list", c -> leads(c, "ownerId", c.require("owner")));
        s.on("mobile/market/leads/list", c -> leads(c, "marketActId", c.require("id")));
        s.on("mobile/market/leads/relative", c -> leads(c, "marketActId", c.require("id")));
        s.on("mobile/leads/get", c -> {
            need(c, "Leads.query");
            return get(c, "leads", c.require("id"));
        });
        s.on("mobile/leads/detail", c -> {
            need(c, "Leads.query");
            return form(c, "leadFields", lead(c));
        });
        s.on("mobile/leads/save", c -> {
            need(c, "Leads.update");
            return form(c, "leadFields", save(c, "leadFields", lead(c)));
        });
        s.on("mobile/leads/findStatus", c -> c.store().table("leadStatuses"));
        s.on("mobile/leads/updateForMobile", c -> {
            need(c, "Leads.update");
            JsonObject lead = get(c, "leads", c.require("id"));
            JsonObject status = c.store().find("leadStatuses", "status", c.require("status"));
            if (status == null) throw new CrmServer.Fail(400, "没有该状态");
            lead.add("status", status.get("status"));
            lead.add("statusName", status.get("statusName"));
            return lead;
        });
        s.on("mobile/leads/closeReasons", c -> {
            JsonObject item = new JsonObject();
            JsonArray values = new JsonArray();
            for (JsonObject reason : c.store().table("leadCloseReasons")) values.add(reason);
            item.add("values", values);
            return Arrays.asList(item);
        });
        s.on("mobile/leads/updateCloseReason", c -> {
            need(c, "Leads.update");
            JsonObject lead = get(c, "leads", c.require("id"));
            lead.add("closeReason", get(c, "leadCloseReasons", c.require("closeReason")).get("id"));
            return lead;
        });
        s.on("mobile/leads/delete", c -> {
            need(c, "Leads.delete");
            for (String id : c.require("id").split(",")) c.store().delete("leads", "id", get(c, "leads", id).get("id").getAsString());
            return true;
        });
        s.on("mobile/market/leads/delete", c -> {
            need(c, "Leads.delete");
            for (String id : c.require("leadsIds").split(",")) c.store().delete("leads", "id", get(c, "leads", id).get("id").getAsString());
            return true;
        });
        s.on("mobile/leads/transfer", c -> {
            need(c, "Leads.transfer");
            JsonElement to = employeeOf(c, c.require("userId"));
            for (String id : c.require("leadsId").split(",")) get(c, "leads", id).add("ownerId", to);
            return true;
        });
        s.on("mobile/leads/members", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject user : c.store().where("users", "tenantId", str(c.user(), "tenantId"))) {
                JsonObject m = new JsonObject();
                m.add("userId", user.get("userId"));
                m.add("displayName", user.get("displayName"));
                out.add(m);
            }
            return out;
        });
        s.on("mobile/leads/repeats", SalesHandlers::repeats);
        s.on("mobile/leads/conflictFields", c -> conflicts(get(c, "leads", c.require("id")), get(c, "customers", c.require("customerId"))));
        s.on("mobile/leads/merge", SalesHandlers::merge);

        s.on("mobile/oppo/list", SalesHandlers::oppos);
        s.on("mobile/oppo/get", c -> {
            need(c, "Opportunity.query");
            return get(c, "oppos", c.require("id"));
        });
        s.on("mobile/oppo/detail", c -> {
            need(c, "Opportunity.query");
            return form(c, "oppoFields", c.param("id") == null ? newOppo(c) : get(c, "oppos", c.param("id")));
        });
        s.on("mobile/oppo/save", c -> {
            need(c, "Opportunity.update");
            if (c.param("id") != null) return form(c, "oppoFields", save(c, "oppoFields", get(c, "oppos", c.param("id"))));
            return form(c, "oppoFields", c.store().insert("oppos", save(c, "oppoFields", newOppo(c))));
        });
        s.on("mobile/contact/save", c -> {
            need(c, "Contact.update");
            JsonObject contact = get(c, "customerContacts", c.require("id"));
            if (!str(c.user(), "tenantId").equals(str(contact, "tenantId"))) throw new CrmServer.Fail(404, "联系人不存在");
            return form(c, "contactFields", save(c, "contactFields", contact));
        });
        s.on("mobile/oppo/stages", c -> c.store().table("oppoStages"));
        s.on("mobile/oppo/loseReasons", c -> c.store().where("oppoLoseReasons", "listId", c.require("listId")));
        s.on("mobile/oppo/updateStage", SalesHandlers::updateStage);
        s.on("mobile/oppo/transfer", c -> {
            need(c, "Opportunity.transfer");
            get(c, "oppos", c.require("id")).add("ownerId", employeeOf(c, c.require("userId")));
            return true;
        });
        s.on("mobile/oppo/delete", c -> {
            need(c, "Opportunity.delete");
            get(c, "oppos", c.require("id"));
            c.store().delete("oppoProducts", "oppoId", c.require("id"));
            return c.store().delete("oppos", "id", c.require("id"));
        });
        s.on("mobile/oppo/products", c -> {
            need(c, "Product.query");
            JsonObject info = new JsonObject();
            JsonArray products = new JsonArray();
            for (JsonObject p : c.store().where("oppoProducts", "oppoId", c.require("oppoId"))) products.add(p);
            info.add("products", products);
            return info;
        });
        s.on("mobile/oppo/product/update", c -> {
            need(c, "Product.update");
            JsonObject line = product(c);
            line.addProperty("price", Double.parseDouble(c.require("price")));
            line.addProperty("count", c.require("count"));
            return line;
        });
        s.on("mobile/oppo/product/delete", c -> {
            need(c, "Product.delete");
            return c.store().table("oppoProducts").remove(product(c));
        });
        s.on("mobile/oppo/competitors", c -> {
            need(c, "Competitor.query");
            JsonArray out = new JsonArray();
            for (JsonElement id : competitorIds(c)) {
                JsonObject competitor = get(c, "competitors", id.getAsString());
                JsonObject row = new JsonObject();
                row.addProperty("id", id.getAsString());
                row.add("name", competitor.get("name"));
                out.add(row);
            }
            return out;
        });
        s.on("mobile/oppo/competitor/set", c -> {
            need(c, "Opportunity.update");
            JsonArray ids = new JsonArray();
            for (String id : c.require("competitorIds").split(",")) ids.add(get(c, "competitors", id).get("id"));
            get(c, "oppos", c.require("oppoId")).add("competitorIds", ids);
            return true;
        });
        s.on("mobile/oppo/competitor/delete", c -> {
            need(c, "Competitor.delete");
            JsonArray ids = competitorIds(c);
            if (!ids.remove(new JsonPrimitive(Long.parseLong(c.require("competitorIds"))))) throw new CrmServer.Fail(404, "没有该竞争对手");
            return true;
        });
        s.on("mobile/competitor/list", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject competitor : c.store().table("competitors")) {
                JsonObject v = new JsonObject();
                v.add("label", competitor.get("name"));
                v.addProperty("value", competitor.get("id").getAsString());
                out.add(v);
            }
            return out;
        });
        s.on("mobile/contract/related", c -> {
            need(c, "Contract.query");
            return c.store().where("contracts", "custId", c.require("id"));
        });
        s.on("mobile/participant/list", c -> participants(c, record(c, c.require("module"), c.require("id"))));
        s.on("mobile/participant/remove", c -> {
            need(c, "Customer.manager");
            JsonObject record = record(c, c.require("module"), c.require("id"));
            String employeeId = c.require("employeeId");
            if (employeeId.equals(str(record, "ownerId"))) throw new CrmServer.Fail(400, "负责人不能移除");
            JsonArray ids = record.getAsJsonArray("participantIds");
            if (ids == null || !ids.remove(new JsonPrimitive(Long.parseLong(employeeId)))) throw new CrmServer.Fail(404, "没有该成员");
            return participants(c, record);
        });
        s.on("mobile/document/list", c -> {
            // a high-seas customer's documents are its customer's
            String module = c.require("module").replace("_HIGHSEA", "");
            record(c, module, c.require("itemId"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject d : c.store().where("documents", "itemId", c.require("itemId"))) {
                if (module.equals(str(d, "module"))) rows.add(d);
            }
            return rows;
        });
    }

    /** The tables of the modules whose records have documents or sales staff. */
    static final String[][] RECORD_TABLES = {{"CUSTOMER", "customers"}, {"CONTACT", "customerContacts"},
        {"opportunity", "oppos"}, {"CONTRACT", "contracts"}};

    /** The record of the module with the id. */
    static JsonObject record(CrmServer.Call c, String module, String id) {
        for (String[] t : RECORD_TABLES) {
            if (t[0].equals(module)) return get(c, t[1], id);
        }
        throw new CrmServer.Fail(400, "没有该模块");
    }

    /** A record's sales staff: its owner, then the employees of its participantIds. */
    private static JsonArray participants(CrmServer.Call c, JsonObject record) {
        JsonArray ids = new JsonArray();
        if (str(record, "ownerId") != null) ids.add(record.get("ownerId"));
        if (record.has("participantIds")) ids.addAll(record.getAsJsonArray("participantIds"));
        JsonArray out = new JsonArray();
        for (JsonElement id : ids) out.add(c.store().find("employees", "id", id.getAsString()));
        return out;
    }

    /** Refuses with 403 unless the user has the privilege. */
    static void need(CrmServer.Call c, String privilege) {
        if (!privileged(c, privilege)) throw new CrmServer.Fail(403, "没有权限");
    }

    static boolean privileged(CrmServer.Call c, String privilege) {
        JsonElement privileges = c.user().get("privileges");
        return privileges != null && privileges.isJsonArray() && privileges.getAsJsonArray().contains(new JsonPrimitive(privilege));
    }

    /** The user's employee id. */
    static String me(CrmServer.Call c) {
        return str(c.user(), "employeeId");
    }

    static JsonObject get(CrmServer.Call c, String table, String id) {
        JsonObject row = c.store().find(table, "id", id);
        if (row == null) throw new CrmServer.Fail(404, "记录不存在");
        return row;
    }

    /** The employee id of a user of the same tenant. */
    static JsonElement employeeOf(CrmServer.Call c, String userId) {
        JsonObject user = c.store().find("users", "userId", userId);
        if (user == null || !str(c.user(), "tenantId").equals(str(user, "tenantId"))) throw new CrmServer.Fail(404, "没有该成员");
        return user.get("employeeId");
    }

    /** One page of the rows, newest first by the sort field when given. */
    static JsonObject page(CrmServer.Call c, List<JsonObject> rows) {
        final String sort = c.param("sort");
        if (sort != null) rows.sort(Comparator.comparing((JsonObject r) -> String.valueOf(str(r, sort))).reversed());
        return TaskHandlers.page(rows, Integer.parseInt(c.require("curpage")), PAGE_SIZE);
    }

    /** Rows whose fields hold one of the picked values (filters: {"field": ["value", ...]}). */
    static List<JsonObject> filter(CrmServer.Call c, List<JsonObject> rows) {
        if (c.param("filters") == null) return rows;
        List<JsonObject> out = new ArrayList<>();
        JsonObject filters = new JsonParser().parse(c.param("filters")).getAsJsonObject();
        rows:
        for (JsonObject row : rows) {
            for (Map.Entry<String, JsonElement> f : filters.entrySet()) {
                if (!f.getValue().getAsJsonArray().contains(new JsonPrimitive(String.valueOf(str(row, f.getKey()))))) continue rows;
            }
            out.add(row);
        }
        return out;
    }

    /** The record as a form: the fields of its kind (a table of the data) and its values for them. */
    static JsonObject form(CrmServer.Call c, String fields, JsonObject row) {
        JsonArray items = new JsonArray();
        JsonObject entity = new JsonObject();
        entity.add("id", row.get("id"));
        for (JsonObject field : c.store().table(fields)) {
            items.add(field);
            String value = str(row, str(field, "name"));
            if (value != null) entity.addProperty(str(field, "name"), value);
        }
        JsonObject out = new JsonObject();
        out.add("items", items);
        out.add("entity", entity);
        return out;
    }

    /**
     * Sets each editable field that the params hold (a NUMBER one as a number). An empty required
     * field is refused, and then nothing changes.
     */
    static JsonObject save(CrmServer.Call c, String fields, JsonObject row) {
        JsonObject values = new JsonObject();
        for (JsonObject field : c.store().table(fields)) {
            String name = str(field, "name"), value = c.param(name) == null ? null : c.param(name).trim();
            if ("true".equals(str(field, "required")) && (value == null || value.isEmpty())) {
                throw new CrmServer.Fail(400, str(field, "label") + "不能为空");
            }
            if (value == null || "false".equals(str(field, "editable"))) continue;
            boolean number = "NUMBER".equals(str(field, "type"));
            values.add(name, number && value.isEmpty() ? JsonNull.INSTANCE : number ? new JsonPrimitive(new BigDecimal(value)) : new JsonPrimitive(value));
        }
        for (Map.Entry<String, JsonElement> value : values.entrySet()) row.add(value.getKey(), value.getValue());
        return row;
    }

    /** The customer (id); with marketId one of that marketing activity's customers. */
    private static JsonObject customer(CrmServer.Call c) {
        JsonObject customer = get(c, "customers", c.require("id"));
        JsonArray activities = customer.getAsJsonArray("activityIds");
        if (c.param("marketId") != null && (activities == null || !activities.contains(new JsonPrimitive(Long.parseLong(c.param("marketId")))))) {
            throw new CrmServer.Fail(404, "客户不在该活动中");
        }
        return customer;
    }

    /** The lead (id); with marketActId one of that marketing activity's leads. */
    private static JsonObject lead(CrmServer.Call c) {
        JsonObject lead = get(c, "leads", c.require("id"));
        if (c.param("marketActId") != null && !c.param("marketActId").equals(str(lead, "marketActId"))) {
            throw new CrmServer.Fail(404, "线索不在该活动中");
        }
        return lead;
    }

    /** A new opportunity of the customer (customerId), the user's, at the first stage. */
    private static JsonObject newOppo(CrmServer.Call c) {
        JsonObject customer = get(c, "customers", c.require("customerId"));
        JsonObject stage = c.store().table("oppoStages").get(0);
        JsonObject oppo = new JsonObject();
        oppo.add("custId", customer.get("id"));
        oppo.add("custName", customer.get("name"));
        oppo.addProperty("ownerId", Long.parseLong(me(c)));
        oppo.add("stageId", stage.get("id"));
        oppo.add("stageName", stage.get("name"));
        return oppo;
    }

    private static Object customers(CrmServer.Call c) {
        String type = c.require("type");
        need(c, "highseas".equals(type) ? "CustomerPool.query" : "Customer.query");
        JsonPrimitive mine = new JsonPrimitive(Long.parseLong(me(c)));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject customer : c.store().table("customers")) {
            JsonArray collectedBy = customer.getAsJsonArray("collectedBy");
            boolean collected = collectedBy != null && collectedBy.contains(mine);
            JsonArray activities = customer.getAsJsonArray("activityIds");
            boolean keep;
            switch (type) {
                case "highseas": keep = str(customer, "ownerId") == null; break;
                case "collection": keep = collected; break;
                case "nearby": keep = customer.has("lat"); break;
                case "market": keep = activities != null && activities.contains(new JsonPrimitive(Long.parseLong(c.require("activityId")))); break;
                default: keep = me(c).equals(str(customer, "ownerId"));
            }
            if (keep) {
                JsonObject row = followed(tagged(c, "CUSTOMER", customer));
                row.addProperty("collection", collected);
                rows.add(row);
            }
        }
        if ("nearby".equals(type) && c.param("lat") != null) {
            double lat = Double.parseDouble(c.param("lat")), lng = Double.parseDouble(c.param("lng"));
            for (JsonObject row : rows) {
                double km = distanceKm(lat, lng, row.get("lat").getAsDouble(), row.get("lng").getAsDouble());
                row.addProperty("km", km);
                row.addProperty("distance", String.format("%.1fkm", km));
            }
            rows.sort(Comparator.comparing((JsonObject r) -> r.get("km").getAsDouble()));
        }
        return page(c, filter(c, rows));
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** type 0 adds the customer to the user's favourites, 1 takes it off. */
    private static Object collect(CrmServer.Call c) {
        need(c, "Customer.query");
        JsonObject customer = get(c, "customers", c.require("id"));
        JsonArray collectedBy = customer.getAsJsonArray("collectedBy");
        if (collectedBy == null) customer.add("collectedBy", collectedBy = new JsonArray());
        JsonPrimitive mine = new JsonPrimitive(Long.parseLong(me(c)));
        collectedBy.remove(mine);
        if ("0".equals(c.require("type"))) collectedBy.add(mine);
        return "0".equals(c.require("type")) ? "collected" : "cancelled";
    }

    /** Sets the field of each high-seas customer (ids) after the CustomerPool privilege check. */
    private static Object highSea(CrmServer.Call c, String op, String field, JsonElement value) {
        need(c, "CustomerPool." + op);
        List<JsonObject> rows = new ArrayList<>();
        for (String id : c.require("ids").split(",")) {
            JsonObject customer = get(c, "customers", id);
            if (str(customer, "ownerId") != null) throw new CrmServer.Fail(409, "客户已有负责人");
            rows.add(customer);
        }
        for (JsonObject customer : rows) customer.add(field, value);
        return true;
    }

    private static Object leads(CrmServer.Call c, String field, String value) {
        need(c, "Leads.query");
        String key = c.param("orname");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject lead : c.store().where("leads", field, value)) {
            if (key == null || String.valueOf(str(lead, "compName")).contains(key) || String.valueOf(str(lead, "name")).contains(key)) {
                JsonObject row = followed(tagged(c, "TRAIL", lead));
                row.addProperty("distributeStatusVal", str(lead, "ownerId") == null ? "未分配" : "已分配");
                rows.add(row);
            }
        }
        return page(c, filter(c, rows));
    }

    /** A copy of the record carrying the tags set on it (mobile/tag/set) as "tags". */
    static JsonObject tagged(CrmServer.Call c, String module, JsonObject record) {
        JsonObject row = record.deepCopy();
        JsonArray tags = new JsonArray();
        for (JsonObject link : c.store().where("recordTags", "recordId", str(record, "id"))) {
            if (!module.equals(str(link, "module"))) continue;
            for (JsonElement id : link.getAsJsonArray("tagids")) tags.add(c.store().find("tags", "tagid", id.getAsString()));
        }
        row.add("tags", tags);
        return row;
    }

    /** The row with its follow period: the days since its last contact, else since its creation ("3天"). */
    private static JsonObject followed(JsonObject row) {
        String last = str(row, "lastContactDate"), created = str(row, "createdDate");
        LocalDate since = last != null ? Instant.ofEpochMilli(Long.parseLong(last)).atZone(ZoneId.systemDefault()).toLocalDate()
                : created != null ? LocalDate.parse(created.substring(0, 10)) : null;
        row.addProperty("lastFollowPeriodVal", since == null ? "未跟进" : ChronoUnit.DAYS.between(since, LocalDate.now()) + "天");
        return row;
    }

    static final String[][] MERGED_FIELDS = {{"compName", "name", "公司名称"}, {"compTel", "tel", "电话"}, {"addr", "addr", "地址"}};

    /** The customers that share the lead's company name or phone number. */
    private static Object repeats(CrmServer.Call c) {
        need(c, "Leads.query");
        JsonObject lead = get(c, "leads", c.require("id"));
        JsonArray out = new JsonArray();
        for (JsonObject customer : c.store().table("customers")) {
            for (String[] f : new String[][] {MERGED_FIELDS[0], MERGED_FIELDS[1]}) {
                String v = str(lead, f[0]);
                if (v != null && !v.isEmpty() && v.equals(str(customer, f[1]))) {
                    JsonObject row = new JsonObject();
                    row.addProperty("fieldName", f[2]);
                    row.addProperty("content", v);
                    row.add("customerName", customer.get("name"));
                    row.add("customerId", customer.get("id"));
                    JsonObject owner = str(customer, "ownerId") == null ? null : c.store().find("users", "employeeId", str(customer, "ownerId"));
                    row.addProperty("owner", owner == null ? "公海" : str(owner, "displayName"));
                    out.add(row);
                    break;
                }
            }
        }
        return out;
    }

    /** The fields whose values differ between the lead (source) and the customer. */
    private static Object conflicts(JsonObject lead, JsonObject customer) {
        JsonArray out = new JsonArray();
        for (String[] f : MERGED_FIELDS) {
            String source = str(lead, f[0]), dest = str(customer, f[1]);
            if (source != null && !source.equals(dest)) {
                JsonObject row = new JsonObject();
                row.addProperty("field", f[1]);
                row.addProperty("fieldName", f[2]);
                row.addProperty("sourceValue", source);
                row.addProperty("destValue", dest);
                row.addProperty("flag", "trail");
                out.add(row);
            }
        }
        return out;
    }

    /** Keeps the lead's value of each field chosen "source" on the customer, then drops the lead. */
    private static Object merge(CrmServer.Call c) {
        need(c, "Leads.update");
        JsonObject lead = get(c, "leads", c.require("id"));
        JsonObject customer = get(c, "customers", c.require("customerId"));
        JsonObject choices = new JsonParser().parse(c.require("fields")).getAsJsonObject();
        for (String[] f : MERGED_FIELDS) {
            JsonElement choice = choices.get(f[1]);
            if (choice != null && "source".equals(choice.getAsString())) {
                customer.add(f[1], lead.has(f[0]) ? lead.get(f[0]) : JsonNull.INSTANCE);
            }
        }
        c.store().delete("leads", "id", c.require("id"));
        return customer;
    }

    private static Object oppos(CrmServer.Call c) {
        need(c, "Opportunity.query");
        String module = c.param("module");
        List<JsonObject> rows;
        if (module == null) rows = c.store().where("oppos", "ownerId", c.require("owner"));
        else if ("CONTACT".equals(module)) rows = c.store().where("oppos", "contactId", c.require("id"));
        else if ("MARKET".equals(module)) rows = c.store().where("oppos", "marketActId", c.require("id"));
        else rows = c.store().where("oppos", "custId", c.require("id"));
        return page(c, rows);
    }

    /** A lost stage ("输单") needs a lost reason of the list. */
    private static Object updateStage(CrmServer.Call c) {
        need(c, "Opportunity.update");
        JsonObject oppo = get(c, "oppos", c.require("oppoId"));
        JsonObject stage = get(c, "oppoStages", c.require("stageId"));
        if ("输单".equals(str(stage, "statusName"))) {
            oppo.add("loseReason", get(c, "oppoLoseReasons", c.require("loseReason")).get("id"));
        }
        oppo.add("stageId", stage.get("id"));
        oppo.add("stageName", stage.get("name"));
        return oppo;
    }

    private static JsonObject product(CrmServer.Call c) {
        for (JsonObject line : c.store().where("oppoProducts", "oppoId", c.require("oppoId"))) {
            if (c.require("productId").equals(str(line, "id"))) return line;
        }
        throw new CrmServer.Fail(404, "记录不存在");
    }

    private static JsonArray competitorIds(CrmServer.Call c) {
        JsonObject oppo = get(c, "oppos", c.require("oppoId"));
        if (!oppo.has("competitorIds")) oppo.add("competitorIds", new JsonArray());
        return oppo.getAsJsonArray("competitorIds");
    }
}
