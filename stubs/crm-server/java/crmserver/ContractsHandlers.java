package crmserver;

import static crmserver.LoginHandlers.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Contract payments (plans, actual payments, invoices by period), combobox values, work reports
 * with their reminders, statistics, detail and delete, managed users and the calendar's schedules.
 */
public class ContractsHandlers {

    static final int PLAN = 1, ACTUAL = 2, INVOICING = 3;

    public static void register(final CrmServer s) {
        s.on("mobile/product/list", c -> c.store().where("products", "tenantId", str(c.user(), "tenantId")));
        s.on("mobile/contract/products", c -> products(c, contract(c, c.require("contractId"))));
        s.on("mobile/contract/saveProducts", ContractsHandlers::saveProducts);
        s.on("mobile/contract/paymentPeriods", ContractsHandlers::paymentPeriods);
        s.on("mobile/contract/paymentItems", ContractsHandlers::paymentItems);
        s.on("mobile/contract/savePaymentPlan", c -> savePayment(c, PLAN, "plandate"));
        s.on("mobile/contract/savePaymentActual", c -> savePayment(c, ACTUAL, "actualdate"));
        s.on("mobile/contract/savePaymentInvoice", c -> savePayment(c, INVOICING, "invoicedate"));
        s.on("mobile/contract/deletePayment", ContractsHandlers::deletePayment);
        s.on("mobile/common/loadCboValue", ContractsHandlers::cboValues);
        s.on("mobile/workreport/tips", ContractsHandlers::reportTips);
        s.on("mobile/workreport/detail", ContractsHandlers::reportDetail);
        s.on("mobile/workreport/save", ContractsHandlers::saveReport);
        s.on("mobile/workreport/deleteReports", ContractsHandlers::deleteReports);
        s.on("mobile/crmRight/getManageredUsers", ContractsHandlers::managedUsers);
        s.on("mobile/calendar/executedto", ContractsHandlers::calendar);
        s.on("mobile/tag/delete", ContractsHandlers::deleteTag);
    }

    static long me(CrmServer.Call c) {
        return c.user().get("userId").getAsLong();
    }

    /** The tenant's contract of the id, else 404. */
    static JsonObject contract(CrmServer.Call c, String id) {
        JsonObject contract = c.store().find("contracts", "id", id);
        if (contract == null || !str(contract, "tenantId").equals(str(c.user(), "tenantId"))) {
            throw new CrmServer.Fail(404, "合同不存在");
        }
        return contract;
    }

    /** The contract's product lines. */
    static Object products(CrmServer.Call c, JsonObject contract) {
        JsonObject out = new JsonObject();
        JsonArray lines = new JsonArray();
        for (JsonObject line : c.store().where("contractProducts", "contractId", str(contract, "id"))) lines.add(line);
        out.add("product", lines);
        return out;
    }

    /** Replaces the contract's product lines with the given ones (JSON), each priced and counted. */
    private static Object saveProducts(CrmServer.Call c) {
        JsonObject contract = contract(c, c.require("contractId"));
        if (!SalesHandlers.privileged(c, "Product.update")) throw new CrmServer.Fail(403, "没有编辑权限");
        JsonArray lines = new JsonParser().parse(c.require("products")).getAsJsonArray();
        for (JsonElement e : lines) {
            JsonObject line = e.getAsJsonObject();
            if (line.get("salePrice").getAsDouble() < 0 || line.get("number").getAsDouble() <= 0) {
                throw new CrmServer.Fail(400, "单价或数量不正确");
            }
        }
        c.store().delete("contractProducts", "contractId", str(contract, "id"));
        for (JsonElement e : lines) {
            JsonObject line = e.getAsJsonObject();
            line.add("contractId", contract.get("id"));
            line.remove("id");
            c.store().insert("contractProducts", line);
        }
        return products(c, contract);
    }

    /** Periods in stage order, each with its plan, actual and invoice totals. */
    private static Object paymentPeriods(CrmServer.Call c) {
        JsonObject contract = contract(c, c.require("contractId"));
        Map<Integer, JsonObject> periods = new TreeMap<>();
        for (JsonObject item : c.store().where("payments", "contractId", str(contract, "id"))) {
            int stage = item.get("stages").getAsInt();
            JsonObject p = periods.get(stage);
            if (p == null) {
                p = new JsonObject();
                p.add("contractId", contract.get("id"));
                p.add("ownerId", contract.get("ownerId"));
                p.addProperty("stages", stage);
                p.addProperty("planMoney", 0.0);
                p.addProperty("actualMoney", 0.0);
                p.addProperty("invoicingMoney", 0.0);
                periods.put(stage, p);
            }
            int type = item.get("paymentType").getAsInt();
            String key = type == PLAN ? "planMoney" : type == ACTUAL ? "actualMoney" : "invoicingMoney";
            p.addProperty(key, p.get(key).getAsDouble() + item.get("amount").getAsDouble());
        }
        return new ArrayList<>(periods.values());
    }

    private static Object paymentItems(CrmServer.Call c) {
        JsonObject contract = contract(c, c.require("contractId"));
        String stages = c.require("stages");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject item : c.store().where("payments", "contractId", str(contract, "id"))) {
            if (stages.equals(str(item, "stages"))) out.add(item);
        }
        out.sort(Comparator.comparing((JsonObject i) -> i.get("paymentType").getAsInt()).thenComparing(i -> i.get("id").getAsLong()));
        return out;
    }

    /** Adds the entry, or updates the one of the given id; the fields come as the form sent them. */
    private static Object savePayment(CrmServer.Call c, int type, String dateKey) {
        if (!SalesHandlers.privileged(c, "Contract.payment")) throw new CrmServer.Fail(403, "没有回款操作的权限");
        JsonObject contract = contract(c, c.require("contractId"));
        double amount;
        try {
            amount = Double.parseDouble(c.require("amount"));
        } catch (NumberFormatException e) {
            throw new CrmServer.Fail(400, "金额格式不正确");
        }
        if (amount <= 0) throw new CrmServer.Fail(400, "金额必须大于0");
        String date = c.require(dateKey);
        try {
            new SimpleDateFormat("yyyy-MM-dd").parse(date);
        } catch (java.text.ParseException e) {
            throw new CrmServer.Fail(400, "日期格式不正确");
        }
        JsonObject row;
        String id = c.param("id");
        if (id != null && !id.isEmpty()) {
            row = c.store().find("payments", "id", id);
            if (row == null || !str(row, "contractId").equals(str(contract, "id"))) throw new CrmServer.Fail(404, "记录不存在");
        } else {
            row = new JsonObject();
            row.add("contractId", contract.get("id"));
            row.addProperty("stages", Integer.parseInt(c.require("stages")));
            row.addProperty("paymentType", type);
            c.store().insert("payments", row);
        }
        row.addProperty("amount", amount);
        row.addProperty(dateKey, date);
        for (String key : new String[]{"status", "invoicefalge", "type"}) {
            String v = c.param(key);
            if (v != null && !v.isEmpty()) row.addProperty(key, Integer.parseInt(v));
        }
        for (String key : new String[]{"content", "invoiceno", "fdescribe"}) {
            if (c.param(key) != null) row.addProperty(key, c.param(key));
        }
        return row;
    }

    private static Object deletePayment(CrmServer.Call c) {
        if (!SalesHandlers.privileged(c, "Contract.payment")) throw new CrmServer.Fail(403, "没有回款操作的权限");
        JsonObject row = c.store().find("payments", "id", c.require("id"));
        if (row == null) throw new CrmServer.Fail(404, "记录不存在");
        contract(c, str(row, "contractId"));
        c.store().delete("payments", "id", str(row, "id"));
        return null;
    }

    /** The options of the combobox of the id (1008: invoice types). */
    private static Object cboValues(CrmServer.Call c) {
        JsonArray out = new JsonArray();
        for (JsonObject v : c.store().where("cboValues", "cboId", c.require("id"))) {
            JsonObject o = new JsonObject();
            o.add("value", v.get("value"));
            o.add("label", v.get("label"));
            out.add(o);
        }
        return out;
    }

    static boolean has(JsonObject report, String field, long userId) {
        JsonElement list = report.get(field);
        if (list == null || !list.isJsonArray()) return false;
        for (JsonElement e : list.getAsJsonArray()) if (e.getAsLong() == userId) return true;
        return false;
    }

    /** Whether the user may see the report: its writer always, the others once it is submitted. */
    static boolean visible(JsonObject report, long userId) {
        if (report.get("createBy").getAsLong() == userId) return true;
        return "1".equals(str(report, "isdraft")) && (has(report, "toUsers", userId) || has(report, "ccUsers", userId));
    }

    /**
     * Page "1", the reminders: reports sent to the user that the user has not read. Page "2", the
     * statistics (a paid function), and no page, the user's reports: every report the user may see.
     * All narrow by queryFrom (0 written, 1 sent to, 2 copied to the user), isdraft, reportType,
     * reportTime ("start,end"), keyword, and the statistics' itemTypes (the business types a report
     * is about) and employeeIds (its writers), newest first, limit a page.
     */
    private static Object reportTips(CrmServer.Call c) {
        long me = me(c);
        String pageTag = c.param("pageTag");
        if ("2".equals(pageTag)) {
            c.paidOnly("报告统计为付费功能，请升级后使用");
        }
        String queryFrom = c.param("queryFrom"), isdraft = c.param("isdraft"), type = c.param("reportType");
        String time = c.param("reportTime"), keyword = c.param("keyword");
        String itemTypes = c.param("itemTypes"), employeeIds = c.param("employeeIds");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : c.store().table("workReports")) {
            if (!str(r, "tenantId").equals(str(c.user(), "tenantId")) || !visible(r, me)) continue;
            boolean mine = r.get("createBy").getAsLong() == me;
            if ("1".equals(pageTag) && (mine || has(r, "readBy", me))) continue;
            if ("0".equals(queryFrom) && !mine) continue;
            if ("1".equals(queryFrom) && !has(r, "toUsers", me)) continue;
            if ("2".equals(queryFrom) && !has(r, "ccUsers", me)) continue;
            if (isdraft != null && !isdraft.equals(str(r, "isdraft"))) continue;
            if (type != null && !type.equals(str(r, "reportType"))) continue;
            if (time != null) {
                String day = str(r, "createDate").substring(0, 10);
                String[] range = time.split(",");
                if (day.compareTo(range[0]) < 0 || day.compareTo(range[1]) > 0) continue;
            }
            if (keyword != null && !keyword.isEmpty() && !(str(r, "title") + str(r, "content")).contains(keyword)) continue;
            if (itemTypes != null && !Arrays.asList(itemTypes.split(",")).contains(str(r, "itemType"))) continue;
            JsonObject writer = c.store().find("employees", "userId", str(r, "createBy"));
            if (employeeIds != null && (writer == null || !Arrays.asList(employeeIds.split(",")).contains(str(writer, "id")))) continue;
            rows.add(r);
        }
        rows.sort(Comparator.comparing((JsonObject r) -> str(r, "createDate")).reversed());
        int limit = Integer.parseInt(c.require("limit"));
        int page = Integer.parseInt(c.require("currentPage"));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject r : rows) {
            JsonObject o = new JsonObject();
            o.add("id", r.get("id"));
            o.add("title", r.get("title"));
            o.add("content", r.get("content"));
            o.add("createDateStr", r.get("createDate"));
            items.add(o);
        }
        return TaskHandlers.page(items, page, limit);
    }

    /**
     * Writes a report of the user's, titled by its writer and type (1 日报, 2 周报, 3 月报): a draft
     * (isdraft "0") or submitted ("1", logged) to its receivers toUsers and copies ccUsers (user ids).
     */
    private static Object saveReport(CrmServer.Call c) {
        String[] types = {"日报", "周报", "月报"};
        int type = Integer.parseInt(c.require("reportType"));
        String isdraft = c.require("isdraft"), content = c.param("content");
        if (type < 1 || type > types.length) throw new CrmServer.Fail(400, "报告类型不正确");
        if (content == null || content.trim().isEmpty()) throw new CrmServer.Fail(400, "请填写报告内容");
        JsonObject r = new JsonObject();
        for (String field : new String[]{"toUsers", "ccUsers"}) {
            JsonArray ids = new JsonArray();
            for (String id : (c.param(field) == null ? "" : c.param(field)).split(",")) {
                if (!id.trim().isEmpty()) ids.add(Long.parseLong(id.trim()));
            }
            r.add(field, ids);
        }
        if ("1".equals(isdraft) && r.getAsJsonArray("toUsers").size() == 0) throw new CrmServer.Fail(400, "请选择接收人");
        String now = RestHandlers.now();
        r.add("tenantId", c.user().get("tenantId"));
        r.addProperty("title", str(c.user(), "displayName") + "的" + types[type - 1]);
        r.addProperty("content", content);
        r.addProperty("createBy", me(c));
        r.addProperty("createDate", now);
        r.addProperty("reportType", type);
        r.addProperty("isdraft", isdraft);
        r.add("readBy", new JsonArray());
        r.add("logs", new JsonArray());
        if ("1".equals(isdraft)) log(r, me(c), "addWorkreport", now);
        return c.store().insert("workReports", r);
    }

    /** Adds the user's action to the report's log. */
    private static void log(JsonObject report, long userId, String action, String time) {
        JsonObject log = new JsonObject();
        log.addProperty("createBy", userId);
        log.addProperty("itemTypeValue", action);
        log.addProperty("createDate", time);
        if (!report.has("logs")) report.add("logs", new JsonArray());
        report.getAsJsonArray("logs").add(log);
    }

    /** The report with its images and log; a first look by someone else is logged and marks it read. */
    private static Object reportDetail(CrmServer.Call c) {
        long me = me(c);
        JsonObject r = c.store().find("workReports", "id", c.require("id"));
        if (r == null || !visible(r, me)) throw new CrmServer.Fail(404, "报告不存在");
        if (r.get("createBy").getAsLong() != me && !has(r, "readBy", me)) {
            if (!r.has("readBy")) r.add("readBy", new JsonArray());
            r.getAsJsonArray("readBy").add(me);
            log(r, me, "lookWorkreport", RestHandlers.now());
        }
        return r;
    }

    /** Deletes the reports of the ids ("1,2"); only their writer may. */
    private static Object deleteReports(CrmServer.Call c) {
        long me = me(c);
        List<JsonObject> reports = new ArrayList<>();
        for (String id : c.require("ids").split(",")) {
            JsonObject r = c.store().find("workReports", "id", id.trim());
            if (r == null) throw new CrmServer.Fail(404, "报告不存在");
            if (r.get("createBy").getAsLong() != me) throw new CrmServer.Fail(403, "只能删除自己的报告");
            reports.add(r);
        }
        for (JsonObject r : reports) c.store().delete("workReports", "id", str(r, "id"));
        return null;
    }

    /** The users the given user manages (directly or below them), with their departments. */
    private static Object managedUsers(CrmServer.Call c) {
        String userId = c.require("userId");
        if (!userId.equals(str(c.user(), "userId"))) throw new CrmServer.Fail(403, "无权访问");
        List<String> managed = new ArrayList<>();
        List<String> todo = new ArrayList<>();
        todo.add(userId);
        while (!todo.isEmpty()) {
            for (JsonObject link : c.store().where("managedUsers", "managerId", todo.remove(0))) {
                String id = str(link, "userId");
                if (!managed.contains(id) && !id.equals(userId)) {
                    managed.add(id);
                    todo.add(id);
                }
            }
        }
        JsonArray out = new JsonArray();
        for (String id : managed) {
            JsonObject e = c.store().find("employees", "userId", id);
            if (e == null) continue;
            JsonObject d = c.store().find("departments", "id", str(e, "departmentId"));
            JsonObject o = new JsonObject();
            o.add("id", e.get("id"));
            o.add("displayName", e.get("displayName"));
            o.add("deptId", e.get("departmentId"));
            o.add("depName", d == null ? null : d.get("name"));
            out.add(o);
        }
        return out;
    }

    /**
     * The calendar's commands, sent as data = {action, data}: "list" a day's schedules (date,
     * employeeId, itemId), "count" the schedules a day over start..end, "executed" marks one done
     * or not, "update" renames one and sets its types (typeIds), "delete" removes one. A schedule is its owner's.
     */
    private static Object calendar(CrmServer.Call c) throws Exception {
        JsonObject cmd = new JsonParser().parse(c.require("data")).getAsJsonObject();
        String action = str(cmd, "action");
        JsonObject data = cmd.getAsJsonObject("data");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        if ("list".equals(action) || "count".equals(action)) {
            String owner = data.has("employeeId") && !data.get("employeeId").isJsonNull() ? str(data, "employeeId") : str(c.user(), "userId");
            String item = data.has("itemId") && !data.get("itemId").isJsonNull() ? str(data, "itemId") : null;
            String from = "list".equals(action) ? str(data, "date") : str(data, "start");
            String to = "list".equals(action) ? from : str(data, "end");
            List<JsonObject> rows = new ArrayList<>();
            Map<String, Integer> counts = new TreeMap<>();
            for (JsonObject s : c.store().where("schedules", "ownerId", owner)) {
                if (item != null && !item.equals(str(s, "itemId"))) continue;
                String d = day.format(new Date(s.get("startTime").getAsLong()));
                if (d.compareTo(from) < 0 || d.compareTo(to) > 0) continue;
                rows.add(s);
                counts.merge(d, 1, Integer::sum);
            }
            rows.sort(Comparator.comparing((JsonObject s) -> s.get("startTime").getAsLong()));
            if ("count".equals(action)) return counts;
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject s : rows) out.add(withTypes(c, s));
            return out;
        }
        JsonObject s = c.store().find("schedules", "id", str(data, "calendar.id"));
        if (s == null) throw new CrmServer.Fail(404, "日程不存在");
        if (!str(s, "ownerId").equals(str(c.user(), "userId"))) throw new CrmServer.Fail(403, "只能修改自己的日程");
        if ("executed".equals(action)) {
            s.addProperty("executed", data.get("executed").getAsBoolean());
        } else if ("update".equals(action)) {
            String title = str(data, "title");
            if (title == null || title.trim().isEmpty()) throw new CrmServer.Fail(400, "日程标题不能为空");
            s.addProperty("title", title.trim());
            if (data.has("typeIds")) {
                for (JsonElement id : data.getAsJsonArray("typeIds")) {
                    JsonObject tag = c.store().find("tags", "tagid", id.getAsString());
                    if (tag == null || !"CALENDAR".equals(str(tag, "module")) || !str(tag, "tenantId").equals(str(c.user(), "tenantId"))) {
                        throw new CrmServer.Fail(404, "日程类型不存在");
                    }
                }
                s.add("typeIds", data.getAsJsonArray("typeIds"));
            }
        } else if ("delete".equals(action)) {
            c.store().delete("schedules", "id", str(s, "id"));
        } else {
            throw new CrmServer.Fail(400, "未知操作");
        }
        return withTypes(c, s);
    }

    /** The schedule with its types, the calendar tags of its typeIds (a deleted one drops out). */
    private static JsonObject withTypes(CrmServer.Call c, JsonObject s) {
        JsonObject out = s.deepCopy();
        JsonArray types = new JsonArray();
        if (s.has("typeIds")) {
            for (JsonElement id : s.getAsJsonArray("typeIds")) {
                JsonObject tag = c.store().find("tags", "tagid", id.getAsString());
                if (tag != null) types.add(tag);
            }
        }
        out.add("types", types);
        return out;
    }

    /** Deletes the tenant's tag of the id (a calendar type among them) and its uses on records. */
    private static Object deleteTag(CrmServer.Call c) {
        String id = c.require("id");
        TaskHandlers.tag(c, id);
        c.store().delete("tags", "tagid", id);
        for (JsonObject link : c.store().table("recordTags")) {
            JsonArray kept = new JsonArray();
            for (JsonElement e : link.getAsJsonArray("tagids")) if (!id.equals(e.getAsString())) kept.add(e);
            link.add("tagids", kept);
        }
        return null;
    }
}
