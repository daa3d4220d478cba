package crmserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The system notifications the server sent a user (deleting one), and the read state of the mails and
 * work reports they name; mail receipts are MailHandlers'.
 */
public class ImHandlers {

    public static void register(final CrmServer s) {
        s.on("mobile/im/notification/del", ImHandlers::deleteNotification);
        s.on("mobile/mail/readStatus", ImHandlers::mailReadStatus);
        s.on("mobile/workreport/status", ImHandlers::reportStatus);
    }

    /** Deletes one of the user's notifications of the type: accountId (the user id), messageType, notificationId. */
    private static Object deleteNotification(CrmServer.Call c) {
        String account = LoginHandlers.str(c.user(), "userId");
        if (!account.equals(c.require("accountId"))) throw new CrmServer.Fail(403, "无权访问");
        String type = c.require("messageType");
        JsonObject found = null;
        for (JsonObject row : c.store().where("imNotifications", "id", c.require("notificationId"))) {
            if (account.equals(LoginHandlers.str(row, "accountId")) && type.equals(LoginHandlers.str(row, "messageType"))) found = row;
        }
        if (found == null) throw new CrmServer.Fail(404, "通知不存在");
        c.store().table("imNotifications").remove(found);
        return null;
    }

    /** Whether each of the mails (dataIds "1,2") is read: [{emailId, isRead "Y" or "N"}]; unknown ones are left out. */
    private static Object mailReadStatus(CrmServer.Call c) {
        JsonArray out = new JsonArray();
        for (String id : c.require("dataIds").split(",")) {
            JsonObject m = c.store().find("mails", "dataId", id.trim());
            if (m == null) continue;
            MailHandlers.access(c, LoginHandlers.str(m, "ownerId"));
            JsonObject o = new JsonObject();
            o.add("emailId", m.get("dataId"));
            o.addProperty("isRead", m.has("read") && m.get("read").getAsBoolean() ? "Y" : "N");
            out.add(o);
        }
        return out;
    }

    /** Whether the user has read each report (ids "1,2"): [{id, status 1 read or his own, 0 not}]; others are left out. */
    private static Object reportStatus(CrmServer.Call c) {
        long me = ContractsHandlers.me(c);
        JsonArray out = new JsonArray();
        for (String id : c.require("ids").split(",")) {
            JsonObject r = c.store().find("workReports", "id", id.trim());
            if (r == null || !ContractsHandlers.visible(r, me)) continue;
            JsonObject o = new JsonObject();
            o.add("id", r.get("id"));
            o.addProperty("status", r.get("createBy").getAsLong() == me || ContractsHandlers.has(r, "readBy", me) ? 1 : 0);
            out.add(o);
        }
        return out;
    }
}
