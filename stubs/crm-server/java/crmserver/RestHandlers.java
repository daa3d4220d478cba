package crmserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The client package for a tenant type, task reminders, the call-sync setting and attendance sign-ins. */
public class RestHandlers {

    public static void register(final CrmServer s) {
        s.on("mobile/package/version", RestHandlers::packageVersion);
        s.on("mobile/task/reminds", RestHandlers::taskReminds);
        s.on("mobile/call/syncDataSwitch/update", RestHandlers::updateSyncSwitch);
        s.on("mobile/attendance/setting", RestHandlers::attendancePlace);
        s.on("mobile/attendance/sign", RestHandlers::sign);
        s.on("mobile/attendance/records", RestHandlers::attendanceRecords);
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

    private static Object attendanceRecords(CrmServer.Call c) {
        List<JsonObject> rows = new ArrayList<>(c.store().where("attendanceRecords", "userId", LoginHandlers.str(c.user(), "userId")));
        rows.sort(Comparator.comparing((JsonObject r) -> LoginHandlers.str(r, "signTime"))
                .thenComparing(r -> r.get("id").getAsLong()).reversed());
        return rows;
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
