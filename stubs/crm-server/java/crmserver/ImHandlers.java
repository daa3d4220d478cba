package crmserver;

import com.google.gson.JsonObject;

/** The system notifications the server sent a user (deleting one) and the read receipts of mails. */
public class ImHandlers {

    public static void register(final CrmServer s) {
        s.on("mobile/im/notification/del", ImHandlers::deleteNotification);
        s.on("mobile/mail/receipt/send", c -> receipt(c, "sent"));
        s.on("mobile/mail/receipt/refuse", c -> receipt(c, "refused"));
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

    /** Records the user's answer to a mail's request for a read receipt (dataId: the mail). */
    private static Object receipt(CrmServer.Call c, String answer) {
        JsonObject mail = c.store().find("mails", "id", c.require("dataId"));
        if (mail == null || !LoginHandlers.str(c.user(), "userId").equals(LoginHandlers.str(mail, "ownerId"))) {
            throw new CrmServer.Fail(404, "邮件不存在");
        }
        mail.addProperty("receipt", answer);
        return null;
    }
}
