/*
 * Connects the IM SDK's custom notifications to the app's notification store and conversation
 * list. After init registers the observer, receive parses each notification's JSON into a
 * CustomNotification for the signed-in user and routes it by type. user_ and dept_ types go to
 * parseAndSave; every other type except none is passed to notificationAndSave, and types other
 * than email are also stored here. systemKey folds types into row keys. queryRecentContacts,
 * typesOf and readNotification share these keys to group stored alerts into synthetic rows, count
 * unread ones and mark them read. The remaining helpers resolve display names and open
 * ChatActivity.
 */
package com.netease.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elvania.crm.activity.im.ChatActivity;
import com.elvania.crm.adapter.im.HistoryAdapter;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.dao.EmployeeDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.Utils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.notification.CustomNotification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's side of the IM cloud. The CRM server sends its system notifications as IM custom
 * notifications whose content is {"module": type name, "dataId": ..., "content": the payload};
 * each one becomes a CustomNotification: address-book changes update the local database, every
 * other one is stored and shown in the status bar. The stored ones make the System rows of the
 * recent conversations, one per module (the dynamic and the contract kinds one row each).
 */
public class IMManager {

    private static final Logger logger = LoggerFactory.getLogger(IMManager.class);

    /** The module types whose notifications show in the status bar and ring. */
    private static final List<CustomNotification.Type> WORK_TIPS = Arrays.asList(CustomNotification.Type.email,
            CustomNotification.Type.examine, CustomNotification.Type.scheduled, CustomNotification.Type.workreport,
            CustomNotification.Type.customer_pool, CustomNotification.Type.contacter, CustomNotification.Type.leads,
            CustomNotification.Type.opportunity, CustomNotification.Type.contract,
            CustomNotification.Type.contractBeforeEnddateNotify, CustomNotification.Type.contractEnddateMoneyNotify,
            CustomNotification.Type.contractRemitNotify, CustomNotification.Type.contractBeforePlanDateNotify,
            CustomNotification.Type.calendar, CustomNotification.Type.near_customer,
            CustomNotification.Type.version_announcement, CustomNotification.Type.mmkt);

    /**
     * Row key to display name, filled once in the static block. getContactName falls back to the
     * key itself when a key is absent.
     */
    private static final Map<String, String> SYSTEM_NAMES = new HashMap<String, String>();

    static {
        // Flat pairs of key, then display name. The loop steps by two, so the array must keep an
        // even length.
        String[] names = {"alter", "与我相关", "email", "邮件提醒", "examine", "审批提醒", "scheduled", "任务提醒",
                "workreport", "工作报告", "customer_pool", "客户提醒", "contacter", "联系人提醒",
                "leads", "线索提醒", "opportunity", "商机提醒", "contract", "合同提醒", "calendar", "日程提醒",
                "near_customer", "附近客户", "version_announcement", "系统公告", "mmkt", "微营销", "feedback", "意见反馈"};
        for (int i = 0; i < names.length; i += 2) {
            SYSTEM_NAMES.put(names[i], names[i + 1]);
        }
    }

    /**
     * A single constant instance, so every init call hands the SDK the same observer object.
     */
    private static final Observer<com.netease.nimlib.sdk.msg.model.CustomNotification> OBSERVER =
            new Observer<com.netease.nimlib.sdk.msg.model.CustomNotification>() {
                @Override
                public void onEvent(com.netease.nimlib.sdk.msg.model.CustomNotification notification) {
                    // Each delivery is handled in full by receive, including its own error
                    // logging.
                    receive(notification);
                }
            };

    /** Listens to the IM cloud's custom notifications (once, whatever the calls). */
    public static void init() {
        NIMClient.getService(MsgService.class).observeCustomNotification(OBSERVER, true);
    }

    private static void receive(com.netease.nimlib.sdk.msg.model.CustomNotification notification) {
        // Without a signed-in user the notification is dropped, since every stored row is keyed by
        // user.
        Long userId = DataUtils.getUserId();
        if (userId == null) {
            return;
        }
        try {
            // The content must be a JSON object. Malformed text or a non-object throws a runtime
            // exception that the catch below logs, and the notification is dropped.
            JsonObject payload = new JsonParser().parse(notification.getContent()).getAsJsonObject();
            CustomNotification alert = new CustomNotification();
            // If the module field is missing, get returns null and this call throws, which also
            // ends in the catch.
            alert.setModule(payload.get(CustomNotification.TYPE).getAsString());
            JsonElement dataId = payload.get("dataId");
            alert.setDataId(dataId == null || dataId.isJsonNull() ? null : dataId.getAsString());
            JsonElement content = payload.get(CustomNotification.CONTENT);
            // A string or number is kept as its text; an object or array is kept as JSON text,
            // e.g. {"a":1} is stored as the string {"a":1}.
            alert.setContent(content == null || content.isJsonNull() ? null
                    : content.isJsonPrimitive() ? content.getAsString() : content.toString());
            alert.setUserId(userId);
            alert.setCreatedTime(notification.getTime());
            alert.setRead(false);
            CustomNotification.Type type = alert.getType();
            // Address-book types are handled only by parseAndSave. They are not stored here and
            // never form a System row.
            if (type.name().startsWith("user_") || type.name().startsWith("dept_")) {
                CustomNotificationManager.getInstance().parseAndSave(alert);
            } else if (type != CustomNotification.Type.none) {
                // Mail notifications are stored by notificationAndSave, one row per mail.
                if (type != CustomNotification.Type.email) {
                    CustomNotificationDaoImpl.getInstance().saveData(alert);
                }
                // Clears the row's deleted flag, so a System row the user hid shows again when a
                // new alert arrives. For example, a contractRemitNotify clears the flag of
                // "contract".
                HistoryAdapter.setValue(systemKey(type), HistoryAdapter.Type.DELETE, false);
                CustomNotificationManager.getInstance().notificationAndSave(alert);
            }
        } catch (RuntimeException e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    public static List<CustomNotification.Type> getWorkTipsNotificationType() {
        return WORK_TIPS;
    }

    /**
     * A linear check over the 17-entry list.
     */
    public static boolean isWorkTipsNotification(CustomNotification.Type type) {
        return WORK_TIPS.contains(type);
    }

    /**
     * The System row a type belongs to: the dynamic kinds go to "alter", the contract kinds to
     * "contract", the report reminders (workreportTips) to "workreport".
     */
    public static String systemKey(CustomNotification.Type type) {
        String name = type.name();
        // A type matching none of the three prefixes is its own key, e.g. leads gives "leads".
        return name.startsWith("alter") ? "alter" : name.startsWith("contract") ? "contract"
                : name.startsWith("workreport") ? "workreport" : name;
    }

    /** The types of a System row (see systemKey). */
    public static List<CustomNotification.Type> typesOf(String key) {
        List<CustomNotification.Type> types = new ArrayList<CustomNotification.Type>();
        // Scans every enum constant, so typesOf("contract") returns contract and each contract
        // reminder. An unknown key returns an empty list.
        for (CustomNotification.Type type : CustomNotification.Type.values()) {
            if (systemKey(type).equals(key)) {
                types.add(type);
            }
        }
        return types;
    }

    /** The IM's conversations and a System row per module with stored notifications, unless deleted. */
    public static List<RecentContact> queryRecentContacts() {
        // The SDK's conversations are copied into a new list, to which the System rows are then
        // appended.
        List<RecentContact> contacts = new ArrayList<RecentContact>(NIMClient.getService(MsgService.class).queryRecentContacts());
        Long userId = DataUtils.getUserId();
        // Queries every type at once, oldest first, so each row receives its newest alert last.
        List<CustomNotification.Type> all = new ArrayList<CustomNotification.Type>(Arrays.asList(CustomNotification.Type.values()));
        Map<String, SystemContact> rows = new HashMap<String, SystemContact>();
        for (CustomNotification alert : CustomNotificationDaoImpl.getInstance().queryByTypes(userId, all)) {
            String key = systemKey(alert.getType());
            // A deleted row stays hidden until receive clears its flag for a new alert.
            if (HistoryAdapter.getValue(key, HistoryAdapter.Type.DELETE)) {
                continue;
            }
            SystemContact row = rows.get(key);
            if (row == null) {
                row = new SystemContact(key);
                rows.put(key, row);
                // System rows follow the IM conversations, in the order each module's oldest
                // stored alert appears.
                contacts.add(row);
            }
            row.add(alert);
        }
        return contacts;
    }

    /** Marks the System rows' notifications read and clears their status-bar entries. */
    public static void readNotification(ArrayList<String> keys) {
        ArrayList<String> names = new ArrayList<String>();
        List<CustomNotification.Type> types = new ArrayList<CustomNotification.Type>();
        for (String key : keys) {
            // Expands each row key to all its types, so reading "contract" also marks every
            // contract reminder read.
            for (CustomNotification.Type type : typesOf(key)) {
                types.add(type);
                names.add(type.name());
            }
        }
        CustomNotificationDaoImpl.getInstance().markRead(DataUtils.getUserId(), types);
        // Status-bar entries are cancelled by type name, the same names the store filters on.
        CustomNotificationManager.getInstance().cancleNotification(names);
    }

    public static String getContactName(String id, SessionTypeEnum sessionType) {
        String name = null;
        switch (sessionType) {
            case System:
                // System ids are row keys, e.g. "contract"; a key missing from the table falls
                // through to the id.
                name = SYSTEM_NAMES.get(id);
                break;
            case Team:
                Team team = NIMClient.getService(TeamService.class).queryTeam(id);
                name = team == null ? null : team.getName();
                break;
            default:
                // P2P and any other session type look the id up as an employee.
                Employee employee = EmployeeDaoImpl.getInstance().getEmployee(id);
                name = employee == null ? null : employee.getDisplayName();
                break;
        }
        // Any lookup that finds nothing shows the raw id.
        return name == null ? id : name;
    }

    /** Opens the conversation; its unread messages count as read. */
    public static void toChat(Activity activity, String id, String name, SessionTypeEnum sessionType, int unread) {
        openChat(activity, id, name, sessionType);
    }

    /** A chat with one colleague, or a new team of the user and the colleagues. */
    public static void createChat(Context context, List<Employee> employees) {
        // Exactly one colleague opens a direct chat keyed by their user id; any other count
        // creates a team.
        if (employees.size() == 1) {
            Employee employee = employees.get(0);
            openChat(context, String.valueOf(employee.getUserId()), employee.getDisplayName(), SessionTypeEnum.P2P);
            return;
        }
        List<String> accounts = new ArrayList<String>();
        // The team name starts with the signed-in user's display name, and each colleague's name
        // is appended after "、".
        StringBuilder name = new StringBuilder(MainApplication.getInstance().getPreferces().getLogin().getDisplayName());
        for (Employee employee : employees) {
            accounts.add(String.valueOf(employee.getUserId()));
            name.append("、").append(employee.getDisplayName());
        }
        Team team = NIMClient.getService(TeamService.class).createTeam(name.toString(), DataUtils.getAccount(), accounts);
        // Opens the new team by the id and name the SDK returned.
        openChat(context, team.getId(), team.getName(), SessionTypeEnum.Team);
    }

    private static void openChat(Context context, String id, String name, SessionTypeEnum sessionType) {
        // Resets the SDK's unread count for this session before the chat starts.
        NIMClient.getService(MsgService.class).clearUnreadCount(id, sessionType);
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(ChatActivity.EXTRA_ID, id);
        intent.putExtra(ChatActivity.EXTRA_NAME, name);
        intent.putExtra(ChatActivity.EXTRA_TYPE, sessionType);
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // Android refuses the start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** A System row of the recent conversations: a module's stored notifications. */
    private static final class SystemContact implements RecentContact {

        /**
         * The row key doubles as the contact id.
         */
        private final String key;
        /**
         * Holds only the latest alert under "alert", since each add overwrites it.
         */
        private final Map<String, Object> extension = new HashMap<String, Object>();
        /**
         * Set by the first add. queryRecentContacts adds an alert right after creating a row, so
         * the getters never see null there.
         */
        private CustomNotification newest;
        /**
         * Counts the unread alerts among all those added, e.g. 5 stored with 2 read gives 3.
         */
        private int unread;

        SystemContact(String key) {
            this.key = key;
        }

        /** Rows come oldest first, so the last one added is the newest. */
        void add(CustomNotification alert) {
            newest = alert;
            extension.put("alert", alert);
            if (!alert.isRead()) {
                unread++;
            }
        }

        @Override
        public String getContactId() {
            return key;
        }

        @Override
        public SessionTypeEnum getSessionType() {
            return SessionTypeEnum.System;
        }

        @Override
        public String getContent() {
            // Shows the newest alert's title, built from its type name and content.
            return CustomNotification.getTitle(MainApplication.getInstance(), newest.getType().name(), newest.getContent());
        }

        @Override
        public long getTime() {
            // The row's time is the newest alert's created time, so it moves forward as newer
            // alerts are stored.
            return newest.getCreatedTime();
        }

        @Override
        public int getUnreadCount() {
            return unread;
        }

        @Override
        public MsgStatusEnum getMsgStatus() {
            // Reports success for every System row.
            return MsgStatusEnum.success;
        }

        @Override
        public Map<String, Object> getExtension() {
            return extension;
        }
    }
}
