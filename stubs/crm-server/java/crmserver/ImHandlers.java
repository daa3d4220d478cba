package crmserver;

import com.google.gson.JsonObject;

/** The system notifications the server sent a user (deleting one); mail receipts are MailHandlers'. */
public class ImHandlers {

    public static void register(final CrmServer s) {
        s.on("mobile/im/notification/del", ImHandlers::deleteNotification);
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
}
