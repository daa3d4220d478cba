package crmserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** The client package for a tenant type, task reminders, the call-sync setting, attendance sign-ins, users' attentions and dynamics. */
public class RestHandlers {

    public static void register(final CrmServer s) {
        s.on("mobile/package/version", RestHandlers::packageVersion);
        s.on("mobile/task/reminds", RestHandlers::taskReminds);
        s.on("mobile/call/syncDataSwitch/update", RestHandlers::updateSyncSwitch);
        s.on("mobile/attendance/setting", RestHandlers::attendancePlace);
        s.on("mobile/attendance/sign", RestHandlers::sign);
        s.on("mobile/attendance/records", RestHandlers::attendanceRecords);
        s.on("mobile/user/info", c -> {
            JsonObject u = colleague(c);
            JsonObject out = new JsonObject();
            for (String f : new String[] {"userId", "displayName", "mobile"}) out.add(f, u.get(f));
            return out;
        });
        s.on("mobile/user/attentions", RestHandlers::attentions);
        s.on("mobile/dynamic/list", RestHandlers::dynamics);
        s.on("mobile/dynamic/detail", RestHandlers::dynamic);
        s.on("mobile/organization/departments", c -> c.store().where("departments", "tenantId", LoginHandlers.str(c.user(), "tenantId")));
        s.on("mobile/dynamic/create", c -> {
            JsonObject d = new JsonObject();
            d.add("userId", c.user().get("userId"));
            d.addProperty("content", c.require("content"));
            d.addProperty("createTime", now());
            d.add("streams", new JsonArray());
            return c.store().insert("dynamics", d);
        });
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private static Object packageVersion(CrmServer.Call c) {
        JsonObject v = c.store().find("packageVersions", "tenantType", c.require("tenantType"));
        if (v == null) throw new CrmServer.Fail(404, "没有该版本的安装包");
        return v;
    }

    /** The tasks the user owns whose reminder is still ahead. */
    private static Object taskReminds(CrmServer.Call c) {
        String now = now();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : c.store().where("tasks", "ownerId", LoginHandlers.str(c.user(), "userId"))) {
            String at = LoginHandlers.str(t, "remindTime");
            if (at != null && at.compareTo(now) > 0) out.add(t);
        }
        return out;
    }

    /** Turns the user's call-sync switch (a row of callSyncSwitches) on or off and answers it. */
    private static Object updateSyncSwitch(CrmServer.Call c) {
        String userName = LoginHandlers.str(c.user(), "userName");
        JsonObject row = c.store().find("callSyncSwitches", "userName", userName);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("userName", userName);
            c.store().table("callSyncSwitches").add(row);
        }
        row.addProperty("open", Boolean.parseBoolean(c.require("open")));
        JsonObject out = new JsonObject();
        out.add("open", row.get("open"));
        return out;
    }

    private static JsonObject attendancePlace(CrmServer.Call c) {
        JsonElement place = c.tenant() == null ? null : c.tenant().get("attendance");
        if (place == null || !place.isJsonObject()) throw new CrmServer.Fail(404, "未设置考勤地点");
        return place.getAsJsonObject();
    }

    /** Records a sign-in with its distance from the attendance place and whether it is within the place's radius. */
    private static Object sign(CrmServer.Call c) {
        JsonObject place = attendancePlace(c);
        double lat = Double.parseDouble(c.require("latitude"));
        double lon = Double.parseDouble(c.require("longitude"));
        long distance = Math.round(distance(lat, lon, place.get("latitude").getAsDouble(), place.get("longitude").getAsDouble()));
        JsonObject r = new JsonObject();
        r.add("userId", c.user().get("userId"));
        r.addProperty("signTime", now());
        r.addProperty("address", c.require("address"));
        r.addProperty("latitude", lat);
        r.addProperty("longitude", lon);
        r.addProperty("distance", distance);
        r.addProperty("normal", distance <= place.get("radius").getAsLong());
        return c.store().insert("attendanceRecords", r);
    }

    /** The user's own sign-ins, or for a manager those of the departmentIds' people; start and end bound the day. */
    private static Object attendanceRecords(CrmServer.Call c) {
        Set<String> userIds = new HashSet<>();
        String departments = c.param("departmentIds");
        if (departments == null || departments.isEmpty()) {
            userIds.add(LoginHandlers.str(c.user(), "userId"));
        } else {
            JsonElement manager = c.user().get("manager");
            if (manager == null || !manager.getAsBoolean()) throw new CrmServer.Fail(403, "无权查看");
            for (String d : departments.split(",")) {
                for (JsonObject e : c.store().where("employees", "departmentId", d)) userIds.add(LoginHandlers.str(e, "userId"));
            }
        }
        String start = c.param("start"), end = c.param("end");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : c.store().table("attendanceRecords")) {
            String day = LoginHandlers.str(r, "signTime").substring(0, 10);
            if (userIds.contains(LoginHandlers.str(r, "userId")) && (start == null || start.isEmpty() || day.compareTo(start) >= 0)
                    && (end == null || end.isEmpty() || day.compareTo(end) <= 0)) rows.add(r);
        }
        rows.sort(Comparator.comparing((JsonObject r) -> LoginHandlers.str(r, "signTime"))
                .thenComparing(r -> r.get("id").getAsLong()).reversed());
        return rows;
    }

    /** The user named by the userId param, of the caller's tenant. */
    private static JsonObject colleague(CrmServer.Call c) {
        JsonObject u = c.store().find("users", "userId", c.require("userId"));
        if (u == null || !LoginHandlers.str(u, "tenantId").equals(LoginHandlers.str(c.user(), "tenantId"))) {
            throw new CrmServer.Fail(404, "没有该用户");
        }
        return u;
    }

    /** Whom the user follows, each marked whether the caller follows them too. */
    private static Object attentions(CrmServer.Call c) {
        String userId = LoginHandlers.str(colleague(c), "userId");
        String me = LoginHandlers.str(c.user(), "userId");
        JsonArray out = new JsonArray();
        for (JsonObject a : c.store().where("attentions", "userId", userId)) {
            String followed = LoginHandlers.str(a, "attentionId");
            JsonObject u = c.store().find("users", "userId", followed);
            JsonObject f = new JsonObject();
            f.add("userId", u.get("userId"));
            f.add("realName", u.get("displayName"));
            boolean mine = false;
            for (JsonObject m : c.store().where("attentions", "userId", me)) mine |= followed.equals(LoginHandlers.str(m, "attentionId"));
            f.addProperty("selfAttention", mine);
            out.add(f);
        }
        return out;
    }

    /** The user's dynamics, newest first. */
    private static Object dynamics(CrmServer.Call c) {
        List<JsonObject> rows = new ArrayList<>(c.store().where("dynamics", "userId", LoginHandlers.str(colleague(c), "userId")));
        rows.sort(Comparator.comparing((JsonObject r) -> r.get("id").getAsLong()).reversed());
        return rows;
    }

    /** A dynamic of the user's company, its author, likers and commenters named. */
    private static Object dynamic(CrmServer.Call c) {
        JsonObject d = c.store().find("dynamics", "id", c.require("dynamicId"));
        JsonObject author = d == null ? null : c.store().find("users", "userId", LoginHandlers.str(d, "userId"));
        if (author == null || !LoginHandlers.str(author, "tenantId").equals(LoginHandlers.str(c.user(), "tenantId"))) {
            throw new CrmServer.Fail(404, "该动态已删除");
        }
        JsonObject out = d.deepCopy();
        out.add("userName", author.get("displayName"));
        JsonArray likes = new JsonArray();
        JsonArray comments = new JsonArray();
        if (d.has("likes")) for (JsonElement id : d.getAsJsonArray("likes")) likes.add(userName(c, id.getAsString()));
        if (d.has("comments")) {
            for (JsonElement e : d.getAsJsonArray("comments")) {
                JsonObject comment = e.getAsJsonObject().deepCopy();
                comment.add("userName", userName(c, LoginHandlers.str(comment, "userId")));
                comments.add(comment);
            }
        }
        out.add("likes", likes);
        out.add("comments", comments);
        return out;
    }

    private static JsonElement userName(CrmServer.Call c, String userId) {
        JsonObject u = c.store().find("users", "userId", userId);
        return u == null ? null : u.get("displayName");
    }

    /** Metres between two points on the earth (haversine). */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
