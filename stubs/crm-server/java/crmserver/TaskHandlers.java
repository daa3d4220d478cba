/*
 * Binds route names through s.on to handlers that read call parameters, look up rows in the Store,
 * check tenant, ownership or privilege, and change matched rows in place. Failures are thrown as
 * CrmServer.Fail with a status and a message, and lists are cut into pages by page. A task that is
 * not your own becomes visible when any task up its parentId chain is yours. An approval document
 * keeps a state and a step index into its flow array. operates lists the moves open to the caller
 * for the document's state and the caller's role, and operate applies one and appends a log entry
 * that detail turns into flow nodes. Attendee actions check every given id before changing any
 * attendee's state.
 */
package crmserver;

import static crmserver.LoginHandlers.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Tasks with their sub-tasks, the tags of a module's records, approval documents with their flow,
 * and marketing activities with their sign-up fields and attendees.
 */
public class TaskHandlers {

    static final int PAGE_SIZE = 10;
    static final String[] STATES = {"", "审批中", "已通过", "已退回", "已驳回", "办理中", "已办理", "已确认"};

    public static void register(final CrmServer s) {
        s.on("mobile/task/list", c -> {
            String parentId = c.param("parentId") == null ? "0" : c.param("parentId");
            // a record's tasks (module, itemId); a high-seas customer's are its customer's
            String module = c.param("module") == null ? null : c.param("module").replace("_HIGHSEA", "");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject t : c.store().where("tasks", "parentId", parentId)) {
                if (visible(c, t) && picked(c, "progress", str(t, "statusVal")) && picked(c, "priority", str(t, "priority")) && (module == null || module.equals(str(t, "module")) && c.require("itemId").equals(str(t, "itemId")))) rows.add(task(c, t));
            }
            return page(rows, Integer.parseInt(c.require("curpage")), PAGE_SIZE);
        });
        s.on("mobile/task/subtask", c -> {
            JsonObject parent = visibleTask(c, c.require("id"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject t : c.store().where("tasks", "parentId", str(parent, "id"))) rows.add(task(c, t));
            return page(rows, 1, Math.max(rows.size(), 1));
        });
        s.on("mobile/task/detail", c -> task(c, visibleTask(c, c.require("id"))));
        s.on("mobile/task/create", c -> {
            String title = c.param("title") == null ? "" : c.param("title").trim();
            if (title.isEmpty()) throw new CrmServer.Fail(400, "任务标题不能为空");
            JsonObject owner = c.store().find("users", "userId", c.require("ownerId"));
            if (owner == null || !str(c.user(), "tenantId").equals(str(owner, "tenantId"))) throw new CrmServer.Fail(400, "执行人不存在");
            JsonObject t = new JsonObject();
            t.addProperty("title", title);
            t.addProperty("content", c.param("content"));
            t.addProperty("parentId", 0);
            t.add("ownerId", owner.get("userId"));
            t.add("createdBy", c.user().get("userId"));
            t.addProperty("priority", "中");
            t.addProperty("statusVal", "未开始");
            for (String f : new String[] {"endDate", "remindTime"}) {
                if (c.param(f) != null && !c.param(f).isEmpty()) t.addProperty(f, c.param(f));
            }
            return task(c, c.store().insert("tasks", t));
        });
        s.on("mobile/task/update", c -> {
            JsonObject t = visibleTask(c, c.require("id"));
            if (!uid(c).equals(str(t, "ownerId")) && !uid(c).equals(str(t, "createdBy"))) throw new CrmServer.Fail(403, "没有编辑权限");
            t.addProperty("title", c.require("title"));
            t.addProperty("content", c.param("content"));
            return task(c, t);
        });

        s.on("mobile/tag/list", c -> tags(c, c.require("module")));
        s.on("mobile/tag/add", c -> {
            JsonObject tag = new JsonObject();
            tag.addProperty("tenantId", str(c.user(), "tenantId"));
            tag.addProperty("module", c.require("module"));
            tag.addProperty("tagid", nextTagId(c));
            return saveTag(c, tag);
        });
        s.on("mobile/tag/update", c -> saveTag(c, tag(c, c.require("tagid"))));
        s.on("mobile/tag/set", c -> {
            String module = c.require("module"), id = c.require("id");
            JsonArray ids = new JsonArray();
            for (String tagid : Objects.toString(c.param("tagids"), "").split(",")) {
                if (tagid.isEmpty()) continue;
                if (!module.equals(str(tag(c, tagid), "module"))) throw new CrmServer.Fail(400, "标签不属于该模块");
                ids.add(Long.parseLong(tagid));
            }
            c.store().table("recordTags").removeIf(r -> module.equals(str(r, "module")) && id.equals(str(r, "recordId")));
            JsonObject link = new JsonObject();
            link.addProperty("module", module);
            link.addProperty("recordId", id);
            link.add("tagids", ids);
            c.store().table("recordTags").add(link);
            return null;
        });

        s.on("mobile/approval/list", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject d : c.store().table("approvalDocuments")) if (involved(c, d)) rows.add(document(c, d));
            return page(rows, Integer.parseInt(c.require("curpage")), PAGE_SIZE * 2);
        });
        s.on("mobile/approval/detail", c -> detail(c, approval(c, c.require("id"))));
        s.on("mobile/approval/operate", c -> {
            JsonObject d = approval(c, c.require("id"));
            String op = c.require("operate");
            if (!operates(c, d).contains(op)) throw new CrmServer.Fail(403, "无权执行此操作");
            operate(c, d, op);
            return detail(c, d);
        });
        s.on("mobile/approval/forms", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject f : c.store().where("approvalForms", "tenantId", str(c.user(), "tenantId"))) {
                JsonObject form = new JsonObject();
                for (String field : new String[] {"id", "name", "items"}) form.add(field, f.get(field));
                out.add(form);
            }
            return out;
        });
        // A new application on a form: its fields' values (by fieldName), sent along the form's flow.
        s.on("mobile/approval/create", c -> {
            JsonObject form = c.store().find("approvalForms", "id", c.require("formId"));
            if (form == null || !str(c.user(), "tenantId").equals(str(form, "tenantId"))) throw new CrmServer.Fail(404, "审批表单不存在");
            JsonArray items = new JsonArray();
            for (JsonElement e : form.getAsJsonArray("items")) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                String value = c.param(str(item, "fieldName"));
                if ((value == null || value.trim().isEmpty()) && item.has("isRequire") && item.get("isRequire").getAsInt() == 1) {
                    throw new CrmServer.Fail(400, str(item, "label") + "不能为空");
                }
                item.addProperty("showValue", value == null ? "" : value.trim());
                items.add(item);
            }
            JsonObject d = new JsonObject();
            long id = c.store().nextId("approvalDocuments");
            d.addProperty("id", id);
            d.addProperty("code", String.format("SP%03d", id));
            for (String field : new String[] {"name", "processName", "isConfirm"}) d.add(field, form.get(field));
            d.add("userId", c.user().get("userId"));
            d.addProperty("createOn", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            d.addProperty("state", 1);
            d.add("flow", form.getAsJsonArray("flow").deepCopy());
            d.addProperty("step", 0);
            d.add("ccUserIds", new JsonArray());
            d.add("items", items);
            return document(c, c.store().insert("approvalDocuments", d));
        });
        s.on("mobile/approval/users", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject u : c.store().where("users", "tenantId", str(c.user(), "tenantId"))) {
                if (!uid(c).equals(str(u, "userId"))) out.add(person(c, str(u, "userId")));
            }
            return out;
        });
        registerMarket(s);
    }

    static void registerMarket(final CrmServer s) {
        s.on("mobile/market/list", c -> {
            List<JsonObject> rows = new ArrayList<>(c.store().where("marketActivities", "tenantId", str(c.user(), "tenantId")));
            String sort = c.param("sort") == null ? "createdDate" : c.param("sort");
            rows.sort((a, b) -> String.valueOf(str(b, sort)).compareTo(String.valueOf(str(a, sort))));
            return page(rows, Integer.parseInt(c.require("curpage")), PAGE_SIZE);
        });
        s.on("mobile/market/delete", c -> {
            JsonObject a = activity(c, c.require("id"), "delete");
            if (!Arrays.asList("未提交审批", "审批未通过").contains(str(a, "stateCode"))) throw new CrmServer.Fail(400, "该状态的活动不能删除");
            c.store().delete("marketActivities", "id", str(a, "id"));
            c.store().delete("marketAttendees", "activityId", str(a, "id"));
            c.store().delete("marketCustomItems", "activityId", str(a, "id"));
            return null;
        });
        s.on("mobile/market/modifyState", c -> {
            JsonObject a = activity(c, c.require("id"), "update");
            if (!"TERMINATION".equals(c.require("state")) || !running(a)) throw new CrmServer.Fail(400, "该状态的活动不能终止");
            a.addProperty("stateCode", "已终止");
            a.addProperty("state", 4004);
            JsonObject out = new JsonObject();
            for (String f : new String[] {"id", "state", "stateCode"}) out.add(f, a.get(f));
            return out;
        });
        s.on("mobile/market/transfer", c -> {
            JsonObject a = activity(c, c.require("id"), "transfer");
            JsonObject user = c.store().find("users", "userId", c.require("toUserId"));
            if (user == null || !str(c.user(), "tenantId").equals(str(user, "tenantId"))) throw new CrmServer.Fail(400, "负责人不存在");
            a.add("ownerId", user.get("userId"));
            return null;
        });
        s.on("mobile/market/approvalInfo", c -> approvalForm(activity(c, c.require("id"), null)));
        s.on("mobile/market/submit", c -> {
            JsonObject a = activity(c, c.require("id"), null);
            if (!a.get("isSubmit").getAsBoolean()) throw new CrmServer.Fail(400, "该活动不能提交审批");
            JsonObject d = new JsonObject();
            d.addProperty("code", "MA" + str(a, "id"));
            d.addProperty("name", "市场活动审批：" + str(a, "name"));
            d.addProperty("processName", "市场活动审批");
            d.add("userId", c.user().get("userId"));
            d.addProperty("createOn", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            d.addProperty("state", 1);
            JsonArray flow = new JsonArray();
            flow.add(a.has("approverId") ? a.get("approverId") : c.user().get("userId"));
            d.add("flow", flow);
            d.addProperty("step", 0);
            d.addProperty("isConfirm", 0);
            d.add("items", approvalForm(a));
            d.addProperty("marketActId", Long.parseLong(str(a, "id")));
            c.store().insert("approvalDocuments", d);
            a.addProperty("stateCode", "审批中");
            a.addProperty("isSubmit", false);
            return null;
        });
        s.on("mobile/market/detail", c -> detailOf(c, activity(c, c.require("id"), null)));
        s.on("mobile/market/update", c -> {
            JsonObject a = editable(c, c.require("id"));
            a.addProperty("name", c.require("name"));
            List<String> order = Arrays.asList(c.require("itemIds").split(","));
            for (JsonObject item : c.store().where("marketCustomItems", "activityId", str(a, "id"))) {
                item.addProperty("sort", order.indexOf(str(item, "id")));
            }
            return detailOf(c, a);
        });
        s.on("mobile/market/item/add", c -> {
            JsonObject a = editable(c, c.require("activityId"));
            JsonObject item = new JsonObject();
            item.add("activityId", a.get("id"));
            item.addProperty("lable", c.require("lable"));
            item.addProperty("hasSwipeMenu", true);
            item.addProperty("sort", c.store().where("marketCustomItems", "activityId", str(a, "id")).size() + 1);
            return c.store().insert("marketCustomItems", item);
        });
        s.on("mobile/market/attendees", c -> page(c.store().where("marketAttendees", "activityId",
                str(activity(c, c.require("activityId"), null), "id")), Integer.parseInt(c.require("curpage")), 50));
        s.on("mobile/market/signInList", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : c.store().where("marketAttendees", "activityId", str(activity(c, c.require("activityId"), null), "id"))) {
                if ("已签到".equals(str(p, "stateCode"))) rows.add(p);
            }
            return page(rows, 1, Math.max(rows.size(), 1));
        });
        s.on("mobile/market/signUp", c -> attendees(c, (a, p) -> {
            if (!"未报名".equals(str(p, "stateCode"))) throw new CrmServer.Fail(400, str(p, "originName") + "已报名");
            return "已报名未付费";
        }));
        // A payment is a record of what the attendee paid, kept by the server; the app pays nothing.
        s.on("mobile/market/pay", c -> attendees(c, (a, p) -> {
            if (!a.get("needApply").getAsBoolean()) throw new CrmServer.Fail(400, "该活动无需付费");
            JsonObject payment = new JsonObject();
            payment.add("attendeeId", p.get("id"));
            payment.add("amount", p.get("payStandar"));
            payment.addProperty("chargeMode", c.param("chargeMode"));
            c.store().insert("marketPayments", payment);
            return "已签到".equals(str(p, "stateCode")) ? "已签到" : "已付费未签到";
        }));
        s.on("mobile/market/signIn", c -> attendees(c, (a, p) -> {
            String state = str(p, "stateCode");
            if ("已签到".equals(state) || a.get("needApply").getAsBoolean() && !"已付费未签到".equals(state)) {
                throw new CrmServer.Fail(400, str(p, "originName") + ("已签到".equals(state) ? "已签到" : "未付费"));
            }
            return "已签到";
        }));
    }

    interface AttendeeAction {
        String apply(JsonObject activity, JsonObject attendee);
    }

    /** Checks every attendee of a running activity first, then gives each the new state. */
    private static Object attendees(CrmServer.Call c, AttendeeAction action) {
        JsonObject a = activity(c, c.require("activityId"), null);
        if (!running(a)) throw new CrmServer.Fail(400, "活动不在进行中");
        List<JsonObject> rows = new ArrayList<>();
        for (String id : c.require("ids").split(",")) {
            JsonObject p = c.store().find("marketAttendees", "id", id);
            if (p == null || !str(a, "id").equals(str(p, "activityId"))) throw new CrmServer.Fail(404, "报名人不存在");
            rows.add(p);
        }
        List<String> states = new ArrayList<>();
        for (JsonObject p : rows) states.add(action.apply(a, p));
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).addProperty("stateCode", states.get(i));
            rows.get(i).addProperty("statusVal", states.get(i));
        }
        return null;
    }

    private static boolean running(JsonObject a) {
        return Arrays.asList("计划中", "进行中").contains(str(a, "stateCode"));
    }

    /** The tenant's activity; with an operation, the user's privilege for it, less what the activity denies. */
    private static JsonObject activity(CrmServer.Call c, String id, String operation) {
        JsonObject a = c.store().find("marketActivities", "id", id);
        if (a == null || !str(c.user(), "tenantId").equals(str(a, "tenantId"))) throw new CrmServer.Fail(404, "活动不存在");
        if (operation != null && (!SalesHandlers.privileged(c, "MarketActivity." + operation)
                || ids(a, "deletePermissions").contains(operation))) {
            throw new CrmServer.Fail(403, "没有权限");
        }
        return a;
    }

    private static JsonObject editable(CrmServer.Call c, String id) {
        JsonObject a = activity(c, id, "update");
        if (Arrays.asList("审批中", "已终止", "已结束", "修改审批中").contains(str(a, "stateCode"))) throw new CrmServer.Fail(400, "该状态的活动不能编辑");
        return a;
    }

    private static JsonArray approvalForm(JsonObject a) {
        JsonArray items = new JsonArray();
        items.add(formItem(1, "活动名称", str(a, "name")));
        items.add(formItem(2, "预算", str(a, "budget")));
        return items;
    }

    private static JsonObject formItem(int id, String label, String value) {
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("label", label);
        item.addProperty("fieldType", 2);
        item.addProperty("showValue", value);
        return item;
    }

    private static JsonObject detailOf(CrmServer.Call c, JsonObject a) {
        List<JsonObject> items = new ArrayList<>(c.store().where("marketCustomItems", "activityId", str(a, "id")));
        items.sort((x, y) -> Integer.compare(x.get("sort").getAsInt(), y.get("sort").getAsInt()));
        JsonObject out = new JsonObject();
        out.add("name", a.get("name"));
        JsonArray list = new JsonArray();
        for (JsonObject item : items) list.add(item);
        out.add("customItems", list);
        return out;
    }

    // ---- tasks

    private static boolean visible(CrmServer.Call c, JsonObject t) {
        if (uid(c).equals(str(t, "ownerId")) || uid(c).equals(str(t, "createdBy"))) return true;
        JsonObject parent = "0".equals(str(t, "parentId")) ? null : c.store().find("tasks", "id", str(t, "parentId"));
        return parent != null && visible(c, parent);
    }

    /** Whether the value is among the comma-separated values of the param; an empty param picks all. */
    private static boolean picked(CrmServer.Call c, String param, String value) {
        String values = c.param(param);
        return values == null || values.isEmpty() || Arrays.asList(values.split(",")).contains(value);
    }

    private static JsonObject visibleTask(CrmServer.Call c, String id) {
        JsonObject t = c.store().find("tasks", "id", id);
        if (t == null) throw new CrmServer.Fail(404, "任务不存在");
        if (!visible(c, t)) throw new CrmServer.Fail(403, "无权查看该任务");
        return t;
    }

    private static JsonObject task(CrmServer.Call c, JsonObject t) {
        JsonObject out = t.deepCopy();
        out.addProperty("ownerName", name(c, str(t, "ownerId")));
        return out;
    }

    // ---- tags

    private static JsonArray tags(CrmServer.Call c, String module) {
        JsonArray out = new JsonArray();
        for (JsonObject t : c.store().where("tags", "module", module)) {
            if (str(c.user(), "tenantId").equals(str(t, "tenantId"))) out.add(t);
        }
        return out;
    }

    static JsonObject tag(CrmServer.Call c, String tagid) {
        JsonObject t = c.store().find("tags", "tagid", tagid);
        if (t == null || !str(c.user(), "tenantId").equals(str(t, "tenantId"))) throw new CrmServer.Fail(404, "标签不存在");
        return t;
    }

    private static long nextTagId(CrmServer.Call c) {
        long max = 0;
        for (JsonObject t : c.store().table("tags")) max = Math.max(max, t.get("tagid").getAsLong());
        return max + 1;
    }

    /** Names are unique within a module; a new tag joins the table once it is valid. */
    private static JsonObject saveTag(CrmServer.Call c, JsonObject tag) {
        String name = c.require("tagname");
        for (JsonElement e : tags(c, str(tag, "module"))) {
            JsonObject other = e.getAsJsonObject();
            if (other != tag && name.equals(str(other, "tagname"))) throw new CrmServer.Fail(1101, "标签名称已存在");
        }
        tag.addProperty("tagname", name);
        tag.addProperty("tagcolor", c.require("tagcolor"));
        if (!c.store().table("tags").contains(tag)) c.store().table("tags").add(tag);
        return tag;
    }

    // ---- approvals: state 1 in approval by flow[step], 2 passed, 3 sent back to the applicant,
    // 4 rejected, 5 being handled, 6 handled, 7 confirmed by the applicant

    private static JsonObject approval(CrmServer.Call c, String id) {
        JsonObject d = c.store().find("approvalDocuments", "id", id);
        if (d == null) throw new CrmServer.Fail(404, "审批单不存在");
        if (!involved(c, d)) throw new CrmServer.Fail(403, "无权查看该审批单");
        return d;
    }

    private static boolean involved(CrmServer.Call c, JsonObject d) {
        String me = uid(c);
        return me.equals(str(d, "userId")) || me.equals(str(d, "handlerUserId")) || ids(d, "flow").contains(me)
                || ids(d, "ccUserIds").contains(me);
    }

    private static List<String> operates(CrmServer.Call c, JsonObject d) {
        String me = uid(c);
        int state = d.get("state").getAsInt();
        boolean applicant = me.equals(str(d, "userId")), handler = me.equals(str(d, "handlerUserId"));
        boolean hasHandler = str(d, "handlerUserId") != null;
        boolean confirm = d.has("isConfirm") && d.get("isConfirm").getAsInt() == 1;
        List<String> out = new ArrayList<>();
        if (state == 1 && me.equals(current(d))) out.addAll(Arrays.asList("PASS", "TURN", "BACKSPACE", "REJECT"));
        if (state == 3 && applicant) out.add("MODIFY");
        if (state == 2 && handler) out.add("HANDLING");
        if (state == 5 && handler) out.add("HANDLED");
        if (applicant && confirm && (state == 6 || state == 2 && !hasHandler)) out.add("CONFIRM");
        return out;
    }

    private static void operate(CrmServer.Call c, JsonObject d, String op) {
        int step = d.get("step").getAsInt();
        JsonArray flow = d.getAsJsonArray("flow");
        switch (op) {
            case "PASS":
                if (step + 1 < flow.size()) d.addProperty("step", step + 1);
                else d.addProperty("state", 2);
                break;
            case "TURN":
                String to = c.require("toUserId");
                JsonObject user = c.store().find("users", "userId", to);
                if (user == null || !str(c.user(), "tenantId").equals(str(user, "tenantId"))) throw new CrmServer.Fail(400, "转交人不存在");
                flow.set(step, user.get("userId"));
                break;
            case "BACKSPACE":
                if (step > 0) d.addProperty("step", step - 1);
                else d.addProperty("state", 3);
                break;
            case "REJECT":
                d.addProperty("state", 4);
                break;
            case "MODIFY":
                d.addProperty("state", 1);
                d.addProperty("step", 0);
                break;
            case "HANDLING":
                d.addProperty("state", 5);
                break;
            case "HANDLED":
                d.addProperty("state", 6);
                break;
            default:
                d.addProperty("state", 7);
        }
        JsonObject log = new JsonObject();
        log.addProperty("userId", uid(c));
        log.addProperty("operate", op);
        log.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        if (!d.has("log")) d.add("log", new JsonArray());
        d.getAsJsonArray("log").add(log);
    }

    private static String current(JsonObject d) {
        return d.getAsJsonArray("flow").get(d.get("step").getAsInt()).getAsString();
    }

    /** The document as its list row shows it to this user. */
    private static JsonObject document(CrmServer.Call c, JsonObject d) {
        JsonObject out = new JsonObject();
        for (String f : new String[] {"id", "code", "name", "userId", "createOn", "state", "isConfirm"}) out.add(f, d.get(f));
        int state = d.get("state").getAsInt();
        out.addProperty("stateDes", STATES[state]);
        out.addProperty("displayName", name(c, str(d, "userId")));
        out.addProperty("isCc", ids(d, "ccUserIds").contains(uid(c)) ? 1 : 0);
        JsonArray approvers = new JsonArray();
        if (state == 1) approvers.add(person(c, current(d)));
        out.add("approvers", approvers);
        out.addProperty("approverUserIds", state == 1 ? current(d) : "");
        JsonArray ops = new JsonArray();
        for (String op : operates(c, d)) ops.add(op);
        out.add("operateStatus", ops);
        return out;
    }

    private static JsonObject detail(CrmServer.Call c, JsonObject d) {
        JsonObject out = new JsonObject();
        out.add("document", document(c, d));
        out.add("items", d.has("items") ? d.get("items") : new JsonArray());
        out.add("formItems", d.has("formItems") ? d.get("formItems") : new JsonArray());
        JsonObject flow = new JsonObject();
        flow.add("processName", d.get("processName"));
        JsonArray nodes = new JsonArray();
        nodes.add(node("申请", name(c, str(d, "userId")), "SUBMIT", str(d, "createOn")));
        if (d.has("log")) {
            for (JsonElement e : d.getAsJsonArray("log")) {
                JsonObject l = e.getAsJsonObject();
                nodes.add(node("处理", name(c, str(l, "userId")), str(l, "operate"), str(l, "time")));
            }
        }
        if (d.get("state").getAsInt() == 1) nodes.add(node("审批", name(c, current(d)), null, null));
        flow.add("items", nodes);
        out.add("flow", flow);
        JsonArray agenters = new JsonArray();
        if (str(d, "handlerUserId") != null) agenters.add(person(c, str(d, "handlerUserId")));
        out.add("agenters", agenters);
        JsonArray ccs = new JsonArray();
        for (String cc : ids(d, "ccUserIds")) {
            JsonObject o = new JsonObject();
            o.addProperty("ccerId", Long.parseLong(cc));
            o.addProperty("ccerName", name(c, cc));
            o.add("documentId", d.get("id"));
            ccs.add(o);
        }
        out.add("ccs", ccs);
        return out;
    }

    private static JsonObject node(String nodeName, String userName, String operate, String time) {
        JsonObject n = new JsonObject();
        n.addProperty("nodeName", nodeName);
        n.addProperty("userName", userName);
        n.addProperty("operate", operate);
        n.addProperty("time", time);
        return n;
    }

    /** A user with the department of the employee record. */
    private static JsonObject person(CrmServer.Call c, String userId) {
        JsonObject p = new JsonObject();
        p.addProperty("userId", Long.parseLong(userId));
        p.addProperty("displayName", name(c, userId));
        JsonObject emp = c.store().find("employees", "userId", userId);
        JsonObject dept = emp == null ? null : c.store().find("departments", "id", str(emp, "departmentId"));
        if (dept != null) {
            p.add("depId", dept.get("id"));
            p.add("depName", dept.get("name"));
        }
        return p;
    }

    // ---- shared

    static String uid(CrmServer.Call c) {
        return str(c.user(), "userId");
    }

    static String name(CrmServer.Call c, String userId) {
        JsonObject u = userId == null ? null : c.store().find("users", "userId", userId);
        return u == null ? null : str(u, "displayName");
    }

    static List<String> ids(JsonObject row, String field) {
        List<String> out = new ArrayList<>();
        if (row.has(field) && row.get(field).isJsonArray()) for (JsonElement e : row.getAsJsonArray(field)) out.add(e.getAsString());
        return out;
    }

    static JsonObject page(List<JsonObject> rows, int page, int size) {
        JsonObject out = new JsonObject();
        out.addProperty("currentPage", page);
        out.addProperty("totalPages", (rows.size() + size - 1) / size);
        out.add("items", CallHandlers.slice(rows, page, size));
        return out;
    }
}
