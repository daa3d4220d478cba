package crmserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/**
 * Mail: the folders of an owner (an employee) with paging, flags, read marks, moves and deletes,
 * the drawer's unread counts and boxes, receipts, attachment upload, compose, quick reply and
 * resend, and the employees whose data a module may show. Another employee's mailbox and the mails
 * of a customer or contact are paid functions (999666 for an unpaid tenant).
 */
public class MailHandlers {

    static final long INBOX = 1, DRAFTS = 2, SENT = 3, OUTBOX = 4, DELETED = 5, SPAM = 6, FLAGGED = -2;

    public static void register(final CrmServer s) {
        s.on("mobile/mail/inbox", c -> list(c, null));
        s.on("mobile/mail/drafts", c -> list(c, DRAFTS));
        s.on("mobile/mail/sent", c -> list(c, SENT));
        s.on("mobile/mail/outbox", c -> list(c, OUTBOX));
        s.on("mobile/mail/trash", c -> list(c, DELETED));
        s.on("mobile/mail/spam", c -> list(c, SPAM));
        s.on("mobile/mail/flagged", c -> list(c, FLAGGED));
        s.on("mobile/mail/customer", c -> related(c, "custId", "customerId"));
        s.on("mobile/mail/contact", c -> related(c, "contactId", "contactId"));
        s.on("mobile/mail/receipt/send", c -> receipt(c, "sent"));
        s.on("mobile/mail/receipt/refuse", c -> receipt(c, "refused"));
        s.on("mobile/mail/markRead", c -> {
            for (JsonObject m : mails(c, c.require("dataIds"))) m.addProperty("read", Boolean.parseBoolean(c.require("isRead")));
            return null;
        });
        s.on("mobile/mail/flag", c -> {
            int flag = Integer.parseInt(c.require("flag"));
            for (JsonObject m : mails(c, c.require("dataIds"))) m.addProperty("flag", flag);
            return null;
        });
        s.on("mobile/mail/move", MailHandlers::move);
        s.on("mobile/mail/delete", MailHandlers::delete);
        s.on("mobile/mail/unreadAndFolders", MailHandlers::unreadAndFolders);
        s.on("mobile/mail/attachment/upload", MailHandlers::upload);
        s.on("mobile/mail/compose", MailHandlers::compose);
        s.on("mobile/mail/quickReply", MailHandlers::quickReply);
        s.on("mobile/mail/resend", c -> {
            JsonObject m = mails(c, c.require("dataId")).get(0);
            if (lng(m, "folderId") != OUTBOX) throw new CrmServer.Fail(400, "该邮件不在待发送中");
            m.addProperty("folderId", SENT);
            m.addProperty("sentDateTime", System.currentTimeMillis());
            return null;
        });
        s.on("mobile/moduleUsers", MailHandlers::moduleUsers);
    }

    /** A paid function: refused with 999666 unless the tenant has paid. */
    static void paidOnly(CrmServer.Call c) {
        c.paidOnly("该功能为付费功能，请升级后使用");
    }

    /** The user's own mail, or another employee's for a manager of a paid tenant. */
    static void access(CrmServer.Call c, String ownerId) {
        if (ownerId.equals(LoginHandlers.str(c.user(), "employeeId"))) return;
        paidOnly(c);
        JsonElement manager = c.user().get("manager");
        if (manager == null || !manager.getAsBoolean()) throw new CrmServer.Fail(403, "无权查看该员工的邮件");
    }

    static String owner(CrmServer.Call c) {
        String owner = c.require("CONSTANT_OWNERID");
        access(c, owner);
        return owner;
    }

    private static Object list(CrmServer.Call c, Long folder) {
        String owner = owner(c);
        Predicate<JsonObject> in;
        if (folder == null && c.param("currentTagId") != null) {
            long tag = Long.parseLong(c.param("currentTagId"));
            in = m -> lng(m, "tagId") == tag;
        } else if (folder != null && folder == FLAGGED) {
            in = m -> lng(m, "flag") == 1 && lng(m, "folderId") != DELETED;
        } else {
            long id = folder != null ? folder : c.param("currentFolderId") == null ? INBOX : Long.parseLong(c.param("currentFolderId"));
            in = m -> lng(m, "folderId") == id;
        }
        return page(c, owner, in);
    }

    private static Object related(CrmServer.Call c, String field, String param) {
        paidOnly(c);
        String value = c.require(param);
        return page(c, owner(c), m -> value.equals(LoginHandlers.str(m, field)));
    }

    /** The owner's matching mails, newest first, page currentPage of limit rows. */
    private static Object page(CrmServer.Call c, String owner, Predicate<JsonObject> in) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : c.store().where("mails", "ownerId", owner)) if (in.test(m)) rows.add(m);
        rows.sort(Comparator.comparingLong((JsonObject m) -> lng(m, "sentDateTime")).reversed());
        return TaskHandlers.page(rows, Integer.parseInt(c.require("currentPage")), Integer.parseInt(c.require("limit")));
    }

    /** The mails of "11,12" or "11_1,12_3", each one the user may act on. */
    private static List<JsonObject> mails(CrmServer.Call c, String dataIds) {
        List<JsonObject> out = new ArrayList<>();
        for (String token : dataIds.split(",")) {
            JsonObject m = c.store().find("mails", "dataId", token.split("_")[0].trim());
            if (m == null) throw new CrmServer.Fail(404, "邮件不存在");
            access(c, LoginHandlers.str(m, "ownerId"));
            out.add(m);
        }
        return out;
    }

    private static Object receipt(CrmServer.Call c, String answer) {
        JsonObject m = mails(c, c.require("dataId")).get(0);
        if (!m.has("needReceipt") || !m.get("needReceipt").getAsBoolean()) throw new CrmServer.Fail(400, "该邮件无需回执");
        m.addProperty("needReceipt", false);
        m.addProperty("receipt", answer);
        return null;
    }

    private static Object move(CrmServer.Call c) {
        long target = Long.parseLong(c.require("folderId"));
        for (JsonObject m : mails(c, c.require("dataIds"))) {
            boolean system = target >= INBOX && target <= SPAM;
            JsonObject box = c.store().find("mailBoxes", "id", String.valueOf(target));
            if (!system && (box == null || "tag".equals(LoginHandlers.str(box, "kind"))
                    || !LoginHandlers.str(box, "ownerId").equals(LoginHandlers.str(m, "ownerId")))) {
                throw new CrmServer.Fail(400, "目标文件夹不存在");
            }
            m.addProperty("folderId", target);
        }
        return null;
    }

    /** To the deleted box; for good when asked, each id naming the folder it is in. */
    private static Object delete(CrmServer.Call c) {
        boolean completely = Boolean.parseBoolean(c.require("isCompletelyDelete"));
        String[] tokens = c.require("dataIds").split(",");
        List<JsonObject> mails = mails(c, c.require("dataIds"));
        for (int i = 0; i < tokens.length; i++) {
            JsonObject m = mails.get(i);
            if (!completely) {
                m.addProperty("folderId", DELETED);
                continue;
            }
            String[] parts = tokens[i].split("_");
            if (parts.length != 2 || Long.parseLong(parts[1].trim()) != lng(m, "folderId")) {
                throw new CrmServer.Fail(400, "邮件所在文件夹不符");
            }
            c.store().delete("mails", "dataId", LoginHandlers.str(m, "dataId"));
        }
        return null;
    }

    private static Object unreadAndFolders(CrmServer.Call c) {
        String owner = owner(c);
        List<JsonObject> mails = c.store().where("mails", "ownerId", owner);
        JsonArray counts = new JsonArray();
        for (String id : c.require("folderIds").split(",")) {
            long folder = Long.parseLong(id.trim());
            counts.add(count(mails, folder, folder == FLAGGED
                    ? m -> lng(m, "flag") == 1 && lng(m, "folderId") != DELETED : m -> lng(m, "folderId") == folder));
        }
        JsonObject out = new JsonObject();
        for (String kind : new String[] {"box", "tag", "custom"}) {
            JsonArray boxes = new JsonArray();
            for (JsonObject b : c.store().where("mailBoxes", "ownerId", owner)) {
                if (!kind.equals(LoginHandlers.str(b, "kind"))) continue;
                long id = lng(b, "id");
                String field = "tag".equals(kind) ? "tagId" : "folderId";
                JsonObject count = count(mails, id, m -> lng(m, field) == id);
                counts.add(count);
                JsonObject box = new JsonObject();
                box.addProperty("id", String.valueOf(id));
                box.add("mailboxname", b.get("mailboxname"));
                box.add("unreadCount", count.get("unreadCount"));
                boxes.add(box);
            }
            out.add("tag".equals(kind) ? "tagsList" : "box".equals(kind) ? "boxList" : "customFoldersList", boxes);
        }
        out.add("mailUnreadCountList", counts);
        return out;
    }

    private static JsonObject count(List<JsonObject> mails, long folderId, Predicate<JsonObject> in) {
        int total = 0, unread = 0;
        for (JsonObject m : mails) {
            if (!in.test(m)) continue;
            total++;
            if (!m.has("read") || !m.get("read").getAsBoolean()) unread++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("folderId", folderId);
        o.addProperty("unreadCount", unread);
        o.addProperty("totalCount", total);
        return o;
    }

    /** Keeps each uploaded file part "imFile" as an attachment of the user. */
    private static Object upload(CrmServer.Call c) {
        JsonArray atts = new JsonArray();
        for (int i = 0; c.param("imFile." + i + ".filename") != null; i++) {
            String name = c.param("imFile." + i + ".filename");
            JsonObject a = new JsonObject();
            a.add("userId", c.user().get("userId"));
            a.addProperty("fileName", name);
            a.addProperty("attExtension", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "");
            a.addProperty("fileSize", Long.parseLong(c.param("imFile." + i + ".size")));
            atts.add(c.store().insert("mailAttachments", a));
        }
        if (atts.size() == 0) throw new CrmServer.Fail(400, "没有上传文件");
        JsonObject out = new JsonObject();
        out.add("atts", atts);
        return out;
    }

    /** Saves a draft, or sends (into the outbox when sent later), with its attachments. */
    private static Object compose(CrmServer.Call c) {
        String owner = owner(c);
        boolean draft = "saveDraft".equals(c.param("saveOperation"));
        JsonObject email = c.param("email") == null ? new JsonObject() : new JsonParser().parse(c.param("email")).getAsJsonObject();
        JsonArray to = email.has("toAddresses") ? email.getAsJsonArray("toAddresses") : new JsonArray();
        if (!draft && to.size() == 0) throw new CrmServer.Fail(400, "收件人不能为空");
        JsonObject m = c.param("dataId") == null || c.param("dataId").isEmpty() ? null : mails(c, c.param("dataId")).get(0);
        if (m == null) m = newMail(c, owner);
        JsonArray atts = new JsonArray();
        for (String list : new String[] {"oldAttachsJsonData", "newAttachsJsonData"}) {
            if (c.param(list) == null) continue;
            for (JsonElement a : new JsonParser().parse(c.param(list)).getAsJsonArray()) {
                String id = LoginHandlers.str(a.getAsJsonObject(), "id");
                if (id == null || c.store().find("mailAttachments", "id", id) == null) throw new CrmServer.Fail(400, "附件不存在");
                atts.add(Long.parseLong(id));
            }
        }
        StringBuilder receivers = new StringBuilder();
        for (JsonElement r : to) {
            JsonObject o = r.getAsJsonObject();
            receivers.append(receivers.length() > 0 ? "," : "").append(LoginHandlers.str(o, "name"))
                    .append("<").append(LoginHandlers.str(o, "mail")).append(">");
        }
        m.addProperty("folderId", draft ? DRAFTS : "1".equals(c.param("sentLater")) ? OUTBOX : SENT);
        m.add("subject", email.get("emailSubject"));
        m.addProperty("receiverName", receivers.toString());
        m.addProperty("content", content(c));
        m.add("attachmentIds", atts);
        m.addProperty("attach", atts.size() > 0);
        m.addProperty("priority", c.param("emailPriority"));
        return dataId(m);
    }

    private static Object quickReply(CrmServer.Call c) {
        String owner = owner(c);
        JsonObject original = mails(c, c.require("oriDataId")).get(0);
        if (!owner.equals(LoginHandlers.str(original, "ownerId"))) throw new CrmServer.Fail(403, "无权回复该邮件");
        JsonObject email = new JsonParser().parse(c.require("email")).getAsJsonObject();
        JsonObject m = newMail(c, owner);
        m.addProperty("folderId", SENT);
        m.add("subject", email.get("emailSubject"));
        m.add("receiverName", original.get("address"));
        m.addProperty("content", content(c));
        original.addProperty("replied", true);
        return dataId(m);
    }

    /** The body as the user wrote it: the app sends it HTML-encoded, with a <br> for each line break. */
    private static String content(CrmServer.Call c) {
        String html = c.param("editorContent");
        return html == null ? "" : html.replace("<br>", "\n").replaceAll("<[^>]*>", "").replace("&lt;", "<")
                .replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
    }

    private static JsonObject newMail(CrmServer.Call c, String owner) {
        long max = 0;
        for (JsonObject o : c.store().table("mails")) max = Math.max(max, lng(o, "dataId"));
        JsonObject m = new JsonObject();
        m.addProperty("dataId", max + 1);
        m.addProperty("ownerId", Long.parseLong(owner));
        m.add("senderName", c.user().get("displayName"));
        m.add("account", c.user().get("mail"));
        m.addProperty("inOrOut", "O");
        m.addProperty("read", true);
        m.addProperty("sentDateTime", System.currentTimeMillis());
        c.store().table("mails").add(m);
        return m;
    }

    private static JsonObject dataId(JsonObject m) {
        JsonObject out = new JsonObject();
        out.add("dataId", m.get("dataId"));
        return out;
    }

    /** The employees whose data the module may show: all of the tenant's for a manager, else the user. */
    private static Object moduleUsers(CrmServer.Call c) {
        c.require("module");
        JsonArray out = new JsonArray();
        JsonElement manager = c.user().get("manager");
        String own = LoginHandlers.str(c.user(), "employeeId");
        String tenant = LoginHandlers.str(c.user(), "tenantId");
        for (JsonObject e : c.store().table("employees")) {
            JsonObject dept = c.store().find("departments", "id", LoginHandlers.str(e, "departmentId"));
            boolean mine = dept != null && tenant.equals(LoginHandlers.str(dept, "tenantId"));
            if (own.equals(LoginHandlers.str(e, "id")) || mine && manager != null && manager.getAsBoolean()) {
                JsonObject o = new JsonObject();
                o.add("id", e.get("id"));
                o.add("displayName", e.get("displayName"));
                out.add(o);
            }
        }
        return out;
    }

    static long lng(JsonObject o, String field) {
        JsonElement v = o.get(field);
        return v == null || v.isJsonNull() ? 0 : v.getAsLong();
    }
}
