/*
 * Turns custom push alerts from the server into Android status-bar notifications, local records
 * and screen navigation, and applies employee and department changes to the local database.
 * notificationAndSave parses each alert's JSON content according to its type, builds a title and a
 * text, and hands them to updateNotification, which posts a notification whose tap opens the main
 * pager with the alert types as an extra. forwardTarget takes a stored alert, cancels its
 * notification and, after a privilege check, opens the matching detail screen. parseAndSave routes
 * user and department alerts into DAO writes. One lazily built instance shares the application
 * context, preferences, a Gson, the mail DAO and at most one pending mail-receipt request.
 */
package com.netease.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;
import com.netease.notification.Alter;
import com.netease.notification.Announcement;
import com.netease.notification.Contacter;
import com.netease.notification.Contract;
import com.netease.notification.CustomNotification;
import com.netease.notification.CustomerPool;
import com.netease.notification.Email;
import com.netease.notification.Examine;
import com.netease.notification.Leads;
import com.netease.notification.MicroMarketing;
import com.netease.notification.Opportunity;
import com.netease.notification.Scheduled;
import com.netease.notification.WorkReport;
import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.activity.Trail.TrailHomePageActivity;
import com.elvania.crm.activity.approval.ApprovalDetailActivity;
import com.elvania.crm.activity.calendar.CalendarDetailREActivity;
import com.elvania.crm.activity.calendar.Schedlues;
import com.elvania.crm.activity.contract.ContractHomePageActivity;
import com.elvania.crm.activity.customer.ContactMainActivity2;
import com.elvania.crm.activity.customer.CustomerHomePageActivity2;
import com.elvania.crm.activity.customer.SystemNearCustomActivity;
import com.elvania.crm.activity.dynamic.DynamicDetailActivity;
import com.elvania.crm.activity.mail.MailPreviewActivity;
import com.elvania.crm.activity.opportunity.OppoHomePageActivity;
import com.elvania.crm.activity.workreport.WorkReportDetailActivity;
import com.elvania.crm.data.constant.ApprovalConstant;
import com.elvania.crm.data.model.Department;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.customer.saas.Customer;
import com.elvania.crm.data.model.dynamic.DynamicAlertContent;
import com.elvania.crm.data.model.mail.MailItem;
import com.elvania.crm.data.model.schedule.Schedlue;
import com.elvania.crm.data.model.task.ScheduleTask;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.service.BaseDataUpdateService;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;
import com.elvania.crm.storage.dao.DepartmentDaoImpl;
import com.elvania.crm.storage.dao.EmployeeDaoImpl;
import com.elvania.crm.storage.dao.mail.MailItemDaoImpl;
import com.elvania.crm.storage.dao.task.ScheduleTaskDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.NotificationUtils;
import com.elvania.crm.util.PhoneUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.task.TaskUtils;
import com.elvania.crm.widget.customer.ConfirmDialog;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

/**
 * Singleton reached only through getInstance, because the constructor is private; every public
 * method runs against the shared fields set up once in that constructor.
 */
public class CustomNotificationManager {

    /**
     * Receives the stack traces of exceptions caught during DAO setup, email handling and the
     * notificationAndSave dispatch; several other methods only print their exceptions instead.
     */
    private Logger logger = LoggerFactory.getLogger(CustomNotificationManager.class);

    /** The key, with the user id, of the announcement the user read last. */
    private static final String ANNOUNCEMENT_READ = "announcementRead_";

    /**
     * The application context rather than an activity, so the long-lived singleton keeps no screen
     * alive; it is used for string resources, notifications and starting BaseDataUpdateService.
     */
    private Context context;
    /**
     * Stores simple markers where key and value are the same string (mail folder ids, approval
     * event types), plus the per-user id of the last announcement shown.
     */
    private PrefercesService preferces;
    /**
     * Built with disableHtmlEscaping so that characters such as <, > and & in email JSON that
     * handleEmailAlert writes back stay literal instead of becoming unicode escapes; most
     * parse-only methods create their own plain Gson.
     */
    private Gson gson;
    /**
     * Stays null when the lookup in the constructor fails; handleEmailAlert then fails at the
     * count step, its catch logs it, and no email notification is posted although the records were
     * already saved.
     */
    private MailItemDaoImpl mailItemDao;
    /**
     * The one receipt request in flight; sendReceipt cancels it before starting another, so two
     * quick taps never leave two requests pending.
     */
    private RequestResult<String> sendReceiptRequestResult;

    /**
     * Runs exactly once, during the holder class's initialisation, so MainApplication must already
     * have its instance and preferences when getInstance is first called.
     */
    private CustomNotificationManager() {
        context = MainApplication.getInstance().getApplicationContext();
        preferces = MainApplication.getInstance().getPreferces();
        gson = new GsonBuilder().disableHtmlEscaping().create();

        try {
            // A failing DAO lookup is logged instead of thrown, so the singleton is still built
            // and the non-mail paths keep working.
            mailItemDao = (MailItemDaoImpl) DBHelper.getInstance().getDao(MailItem.class);
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    /**
     * The JVM initialises the nested holder class only on first access and does so under its
     * class-initialisation lock, so the instance is created lazily and only once even if several
     * threads call this at the same time.
     */
    public static CustomNotificationManager getInstance()
    {
        return CustomNotificationManagerHelpre.customNotificationManager;
    }

    /**
     * Holder for the lazily created singleton; it is loaded the first time getInstance reads its
     * field.
     */
    private static class CustomNotificationManagerHelpre
    {
        private static CustomNotificationManager customNotificationManager = new CustomNotificationManager();
    }

    /**
     * 点击通知栏,对应相应动作
     */
    public void forwardTarget(FragmentActivity activity, CustomNotification alert) {
        // The notification id is the type's numeric value, the same id updateNotification posts
        // under, so opening an alert removes its status-bar entry before any navigation or
        // privilege check.
        NotificationUtils.getInstance().cancleNotification(alert.getType().value);

        // A local plain Gson that shadows the field; it is used only for parsing here, where HTML
        // escaping plays no part.
        Gson gson = new Gson();
        String content = alert.getContent();

        // Any type without a case here, such as mmkt, feedback or the user and department types,
        // does nothing beyond the cancel above.
        switch (alert.getType()) {
            case alter:
            case alter_like:
            case alter_reply:
            case alter_comment:
                toDynamicDetailActivity(activity, content);
                break;
            case email:
                // Email content is always a JSON array, and only its first element is used because
                // stored email alerts carry one email each; an empty array makes get(0) throw, and
                // nothing in this method catches it.
                Type type = new TypeToken<List<Email>>() {}.getType();
                List<Email> emails = gson.fromJson(content, type);
                Email email = emails.get(0);
                // When the sender asked for a read receipt, the user answers the dialog first, and
                // the preview then opens from sendReceipt's callback rather than directly.
                if (email.isNeedReceipt()) {
                    showConfirmDialog(activity, email);
                } else {
                    forwardMailPreview(activity, email);
                }
                break;
            case examine:
                Examine examine = gson.fromJson(content, Examine.class);
                forwardApprovalDetail(activity, examine);
                break;
            case scheduled:
                Scheduled scheduled = gson.fromJson(content, Scheduled.class);
                TaskUtils.toTaskDetail(activity, scheduled.getId());
                break;
            case workreport:
                WorkReport workReport = gson.fromJson(content, WorkReport.class);
                forwardWorkReport(activity, workReport);
                break;
            case customer_pool:
                CustomerPool customerPool = gson.fromJson(content, CustomerPool.class);
                forwardCustomerDetail(activity, customerPool);
                break;
            case contacter:
                Contacter contacter = gson.fromJson(content, Contacter.class);
                forwardContactDetail(activity, contacter);
                break;
            case leads:
                Leads leads = gson.fromJson(content, Leads.class);
                forwardLeadsDetail(activity, leads);
                break;
            case opportunity:
                Opportunity opportunity = gson.fromJson(content, Opportunity.class);
                forwardOppoDetail(activity, opportunity);
                break;
            case contract:
            case contractBeforeEnddateNotify:
            case contractEnddateMoneyNotify:
            case contractRemitNotify:
            case contractBeforePlanDateNotify:
                Contract contract = gson.fromJson(content, Contract.class);
                // A flag of "2" only shows the no-privileges tip; any other value, including null,
                // goes on to the privilege-checked contract screen.
                if ("2".equals(contract.getFlag())) {
                    Utils.showNoPrivilegesTips();
                } else {
                    forwardContractDetail(activity, contract);
                }
                break;
            case calendar:
                // Only this branch catches its own parse errors; a bad payload for any other type
                // propagates to whoever called forwardTarget.
                try {
                    Schedlues schedlues = gson.fromJson(content, Schedlues.class);
                    // Gson returns null for null or empty content, in which case nothing opens;
                    // the mode number and the other arguments are passed to
                    // CalendarDetailREActivity exactly as given.
                    if (schedlues != null)
                        CalendarDetailREActivity.create(activity, 4, schedlues.getId() + "", schedlues, "", "", DataUtils.getDbId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case near_customer:
                forwardNearCustomer(activity, content);
                break;
            case version_announcement:
                Announcement announcement = gson.fromJson(content, Announcement.class);
                // Shown at most once per announcement: it must be unexpired and differ from the id
                // stored as read, and it is marked read before the dialog opens. Example: stored
                // id 7, an alert for 7 is skipped, while an alert for 8 is shown and its id 8
                // replaces 7.
                if (!isExpired(announcement) && !isAnnouncementRead(announcement.getId())) {
                    saveAnnouncementIsRead(announcement.getId());
                    final ConfirmDialog dialog = new ConfirmDialog(activity);
                    dialog.setMessageText(announcement.getAnnouncement());
                    dialog.setShowConfirm(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 清空指定的系统提醒通知
     *
     * @param customTypes
     */
    public void cancleNotification(ArrayList<String> customTypes) {
        IMManager.getWorkTipsNotificationType();
        if (customTypes != null) {
            for (String customType : customTypes) {
                // Each string must be the exact name of a CustomNotification.Type constant,
                // otherwise valueOf throws IllegalArgumentException; a null list is simply
                // ignored.
                NotificationUtils.getInstance().cancleNotification(CustomNotification.Type.valueOf(customType).value);
            }
        }
    }

    /**
     * 接收到自定义通知后，通知栏通知，并且保存到本地数据库
     */
    public void notificationAndSave(CustomNotification alert) {
        try {
            // Ringing comes before any parsing, so the phone still rings or vibrates for a
            // work-tips alert whose content turns out to be null or malformed.
            if (PhoneUtils.canRing() && IMManager.isWorkTipsNotification(alert.getType())) {
                PhoneUtils.ringAndVibrator();
            }

            // With null content nothing is saved or posted; only the optional ring above happens.
            if (alert.getContent() != null) {
                // Types without a case here, including the alter family and the user and
                // department types, produce no notification in this method.
                switch (alert.getType()) {
                    case email:
                        handleEmailAlert(alert);
                        break;
                    case examine:
                        handleApprovalAlert(alert.getContent());
                        break;
                    case scheduled:
                        handleScheduledAlert(alert.getContent());
                        break;
                    case workreport:
                        handleWorkReportAlert(alert.getContent());
                        break;
                    case customer_pool:
                        handleCustomerPoolAlert(alert.getContent());
                        break;
                    case contacter:
                        handleContacterAlert(alert.getContent());
                        break;
                    case leads:
                        handleLeadsAlert(alert.getContent());
                        break;
                    case opportunity:
                        handleOppoAlert(alert.getContent());
                        break;
                    case contract:
                    case contractBeforeEnddateNotify:
                    case contractEnddateMoneyNotify:
                    case contractRemitNotify:
                    case contractBeforePlanDateNotify:
                        handleContractAlert(alert.getContent());
                        break;
                    case calendar:
                        handleCalendarAlert(alert);
                        break;
                    case near_customer:
                        handleNearCustomer(alert.getContent());
                        break;
                    case version_announcement:
                        handleAnnouncement(alert.getContent());
                        break;
                    case mmkt:
                        handleMmktAlert(alert.getContent());
                        break;
                    case feedback:
                        handleFeedback(alert.getContent());
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // Any exception from a handler, such as bad JSON, a missing field or an unknown
            // category name, is logged and swallowed, so one bad alert never reaches the caller.
            logger.error(Utils.getStackTrace(e));
        }
    }

    /**
     * 处理系统提醒-邮件
     */
    private void handleEmailAlert(CustomNotification customNotification) {
        try {
            String content = customNotification.getContent();
            // Uses the field Gson because this method also writes JSON back into the notification.
            List<Email> emails = gson.fromJson(content, new TypeToken<List<Email>>() {
            }.getType());
            // Null when the content is empty or blank JSON; then nothing is saved or posted.
            if (emails != null) {
                StringBuilder dataIds = new StringBuilder();
                for (Email email : emails) {
                    // Collects ids for the local-count query; after the trailing comma is removed,
                    // three emails give a string such as 11,12,13.
                    dataIds.append(email.getDataId()).append(",");
                    // The same notification object is reused for every email. Each saved record
                    // gets a one-email JSON list, the shape every reader parses, and after the loop
                    // the object's content is the list of the last email.
                    customNotification.setContent(gson.toJson(java.util.Collections.singletonList(email)));
                    CustomNotificationDaoImpl.getInstance().saveData(customNotification);
                    // A folder id is stored as a marker whose key and value are both the id's
                    // text; emails without a folder are skipped here.
                    if (email.getFolderId() != null)
                        preferces.put(String.valueOf(email.getFolderId()), String.valueOf(email.getFolderId()));
                }
                // With an empty email list the builder is empty and deleting at index -1 throws,
                // which the catch below logs, so no notification is posted.
                dataIds.deleteCharAt(dataIds.length() - 1);
                // The count shown is the number of emails minus what mailItemDao.getLocalCount
                // reports for the joined ids. Example: 3 emails with 1 reported locally gives a
                // title for 2.
                int count = emails.size() - mailItemDao.getLocalCount(dataIds.toString());
                String contentTitle = String.format(context.getString(R.string.im_system_alert_email_title), count);

                // Only the first email's subject appears in the notification text, however many
                // emails arrived.
                String contentText = String.format(context.getString(R.string.im_system_alert_email_subject), emails.get(0).getSubject());
                List<CustomNotification.Type> customTypes = new ArrayList<CustomNotification.Type>();
                customTypes.add(CustomNotification.Type.email);
                // Passes exchange as false, unlike every other handler, so the count line stays
                // the title and the subject line stays the text.
                updateNotification(contentTitle, contentText, customNotification.getType().value, false, customTypes);
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    /**
     * 处理系统提醒-工作动态（与我相关）
     */
    private void handleAlterAlert(CustomNotification.Type type, String content) {
        // Builds a titled notification for the alter family: the title is chosen by type and the
        // text is "sender: title".
        Alter alter = gson.fromJson(content, Alter.class);
        if (alter != null) {
            String contentTitle = null;
            // Only the five alter types set a title; for any other type it stays null and nothing
            // is posted.
            switch (type) {
                case alter:
                    contentTitle = context.getString(R.string.dynamic_at_me);
                    break;
                case alter_like:
                    contentTitle = context.getString(R.string.dynamic_approved_to_me);
                    break;
                case alter_reply:
                    contentTitle = context.getString(R.string.dynamic_reply_to_me);
                    break;
                case alter_comment:
                    contentTitle = context.getString(R.string.dynamic_comment_to_me);
                    break;
                case alter_dynamic:
                    contentTitle = context.getString(R.string.dynamic_concerned);
                    break;
            }

            if (contentTitle != null) {
                String contentText = alter.getFromName().concat(": ").concat(alter.getTitle());
                List<CustomNotification.Type> customTypes = new ArrayList<CustomNotification.Type>();
                customTypes.add(type);
                updateNotification(contentTitle, contentText, type.value, true, customTypes);
            }
        }
    }

    /**
     * 处理系统提醒-审核
     */
    private void handleApprovalAlert(String content) {
        // The title is the operate status description, or empty when the payload carries no
        // status; the server message becomes the text.
        Gson gson = new Gson();
        Examine examine = gson.fromJson(content, Examine.class);

        String contentText = examine.getMsg();

        ApprovalConstant.OperateStatusEnum operateStatusEnum = examine.getOperateStateEnum();
        String contentTitle = operateStatusEnum != null ? operateStatusEnum.getDescription() : "";

        List<CustomNotification.Type> customTypes = new ArrayList<CustomNotification.Type>();
        customTypes.add(CustomNotification.Type.examine);
        updateNotification(contentTitle, contentText, CustomNotification.Type.examine.value, true, customTypes);

        // Records the status value as a preference marker after posting; with no status the marker
        // is saved under an empty key.
        saveApprovalNotification(operateStatusEnum != null ? operateStatusEnum.getValue() + "" : "");
    }

    /**
     * 保存审核通知
     *
     * @param eventType
     */
    public void saveApprovalNotification(String eventType) {
        //保存wokflow消息状态
        PrefercesService preferces = MainApplication.getInstance().getPreferces();
        // Key and value are the same string, so saving the same event type twice leaves a single
        // entry.
        preferces.put(eventType, eventType);
    }

    /**
     * 处理系统提醒-日程
     */
    public void handleScheduledAlert(String content) {
        // Fixed schedule title; the text is built by getScheduledTitle, which may also delete the
        // local task or start a data refresh.
        Gson gson = new Gson();
        Scheduled scheduled = gson.fromJson(content, Scheduled.class);

        String contentTitle = context.getString(R.string.im_system_alert_scheduled_title);
        String contentText = getScheduledTitle(scheduled);

        List<CustomNotification.Type> customTypes = new ArrayList<CustomNotification.Type>();
        customTypes.add(CustomNotification.Type.scheduled);
        updateNotification(contentTitle, contentText, CustomNotification.Type.scheduled.value, true, customTypes);
    }


    /**
     * Builds the schedule text from the category and the resolved manager and operator names,
     * returning null for any category without a case.
     */
    public String getScheduledTitle(Scheduled scheduled) {
        String contentText = null;

        String manager = null;
        String operator = null;
        Long managerUID = scheduled.getManager();
        Long operatorUID = scheduled.getOperator();
        if (managerUID != null) {
            manager = DataUtils.getEmployeeName(managerUID);
            // A name equal to the id's own digits is taken as unresolved, so BaseDataUpdateService
            // is started if it is not already running; this text still shows the id. Example: an
            // unknown manager 1024 appears as "1024".
            if (String.valueOf(managerUID).equals(manager) && !BaseDataUpdateService.isStarted()) {
                context.startService(new Intent(context, BaseDataUpdateService.class));
            }
        }

        if (operatorUID != null) {
            operator = DataUtils.getEmployeeName(operatorUID);
            if (String.valueOf(operatorUID).equals(operator) && !BaseDataUpdateService.isStarted()) {
                context.startService(new Intent(context, BaseDataUpdateService.class));
            }
        }

        // valueOf throws IllegalArgumentException for an unknown category and NullPointerException
        // for a null one; from notificationAndSave that ends in its logging catch and nothing is
        // posted.
        Scheduled.Type type = Scheduled.Type.valueOf(scheduled.getCategory());
        switch (type) {
            case delegate:
                contentText = context.getString(R.string.im_system_alert_scheduled_one);
                contentText = String.format(contentText, operator, scheduled.getName());
                break;
            case finish:
                contentText = context.getString(R.string.im_system_alert_scheduled_two);
                contentText = String.format(contentText, operator, scheduled.getName());
                break;
            case distribute:
                contentText = context.getString(R.string.im_system_alert_scheduled_three);
                contentText = String.format(contentText, operator, scheduled.getName());
                break;
            case cancelResponsible:
                contentText = context.getString(R.string.im_system_alert_scheduled_four);
                // The only format that also takes the manager name as its third argument.
                contentText = String.format(contentText, operator, scheduled.getName(), manager);
                break;
            case cancelParticipants:
                contentText = context.getString(R.string.im_system_alert_scheduled_five);
                contentText = String.format(contentText, operator, scheduled.getName());
                // A cancelled participant also loses the local task row for the current user; a
                // SQLException is only printed and the text is still returned. This side effect
                // happens for every caller of this public method, not just for notifications.
                try {
                    ScheduleTaskDaoImpl taskDao = (ScheduleTaskDaoImpl) DBHelper.getInstance().getDao(ScheduleTask.class);
                    taskDao.deleteDataById(DataUtils.getUserId(), scheduled.getId());
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                break;
            case expiration:
                contentText = context.getString(R.string.im_system_alert_scheduled_six);
                // The end date is treated as epoch milliseconds and formatted by
                // DateUtils.getDateEN; it has no operator argument.
                contentText = String.format(contentText, scheduled.getName(), DateUtils.getDateEN(new Date(scheduled.getEndDate())));
                break;
            case delete:
                contentText = context.getString(R.string.im_system_alert_scheduled_seven);
                // This format takes the schedule name first and the operator second, the reverse
                // of most other cases.
                contentText = String.format(contentText, scheduled.getName(), operator);
                try {
                    ScheduleTaskDaoImpl taskDao = (ScheduleTaskDaoImpl) DBHelper.getInstance().getDao(ScheduleTask.class);
                    taskDao.deleteDataById(DataUtils.getUserId(), scheduled.getId());
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                break;
            case comment:
                contentText = context.getString(R.string.im_system_alert_scheduled_eight);
                contentText = String.format(contentText, operator, scheduled.getName());
                break;
            default:
                break;
        }

        return contentText;
    }

    /**
     * 处理系统提醒-工作汇报
     */
    public void handleWorkReportAlert(String content) {
        // Same pattern as the schedule handler: fixed work-report title and a text built by
        // getWorkReportTitle.
        Gson gson = new Gson();
        WorkReport workReport = gson.fromJson(content, WorkReport.class);

        String contentTitle = context.getString(R.string.work_report);
        String contentText = getWorkReportTitle(workReport);

        List<CustomNotification.Type> customTypes = new ArrayList<CustomNotification.Type>();
        customTypes.add(CustomNotification.Type.workreport);
        updateNotification(contentTitle, contentText, CustomNotification.Type.workreport.value, true, customTypes);
    }

    /**
     * Builds the work-report text from the report period and the reader, author, participants or
     * comment type; returns an empty string for types without a case.
     */
    public String getWorkReportTitle(WorkReport workReport) {
        String contentText = "";
        String operator = null;
        Long operatorUID = workReport.getOperId();

        if (operatorUID != null) {
            operator = DataUtils.getEmployeeName(operatorUID);
            // Same unresolved-name check as in getScheduledTitle: a name equal to the id's digits
            // starts the base-data refresh if it is not already running.
            if (String.valueOf(operatorUID).equals(operator) && !BaseDataUpdateService.isStarted()) {
                context.startService(new Intent(context, BaseDataUpdateService.class));
            }
        }

        String reportType = "";

        // The period word stays empty for any period other than day, week or month, while valueOf
        // itself throws on names that are not constants.
        WorkReport.ReportType reportTypeEnum = WorkReport.ReportType.valueOf(workReport.getReportType());
        switch (reportTypeEnum) {
            case day:
                reportType = context.getString(R.string.work_report_title_daily);
                break;
            case week:
                reportType = context.getString(R.string.work_report_title_weekly);
                break;
            case month:
                reportType = context.getString(R.string.work_report_title_monthly);
                break;
            default:
                break;
        }
        WorkReport.Type type = WorkReport.Type.valueOf(workReport.getType());
        switch (type) {
            case reader:
                contentText = context.getString(R.string.im_system_alert_work_report_reader);
                contentText = String.format(contentText, operator, reportType);
                break;
            case author:
                contentText = context.getString(R.string.im_system_alert_work_report_author);
                contentText = String.format(contentText, operator, reportType);
                break;
            case participants:
                contentText = context.getString(R.string.im_system_alert_work_report_participants);
                contentText = String.format(contentText, operator, reportType);
                break;
            case comment:
                contentText = context.getString(R.string.im_system_alert_work_report_comment);
                // For comments the reporter is named, or replaced by the second-person word when
                // the reporter is the current user.
                String reporter = DataUtils.getEmployeeName(workReport.getReporter());
                String reporterName = DataUtils.getUserId().equals(workReport.getReporter()) ? "您" : reporter;
                String reportOperate = "";
                // Objects 0, 1 and 2 pick the submit, submit-to-you and copy-to-you phrases; any
                // other value leaves the phrase empty.
                switch (workReport.getObject()) {
                    case 0:
                        reportOperate = "提交";
                        break;
                    case 1:
                        reportOperate = "提交给您";
                        break;
                    case 2:
                        reportOperate = "抄送给您";
                        break;
                }
                contentText = String.format(contentText, operator, reporterName, reportOperate, reportType);
                break;
            default:
                break;
        }

        return contentText;
    }

    /**
     * Maps the report type to a short verb; comment and any other type give an empty string.
     */
    public String getWorkReportOperate(WorkReport workReport) {
        String operate = "";
        WorkReport.Type type = WorkReport.Type.valueOf(workReport.getType());
        switch (type) {
            case reader:
                operate = "提交";
                break;
            case author:
                operate = "批阅";
                break;
            case participants:
                operate = "抄送";
                break;
            default:
                break;
        }
        return operate;
    }

    /**
     * Overload for schedules that maps the category to a verb; both cancel categories share the
     * same reminder verb.
     */
    public String getWorkReportOperate(Scheduled scheduled) {
        String operate = "";
        // Throws for an unknown category name, as in getScheduledTitle.
        Scheduled.Type type = Scheduled.Type.valueOf(scheduled.getCategory());
        switch (type) {
            case delegate:
                operate = "委派";
                break;
            case finish:
                operate = "完成";
                break;
            case distribute:
                operate = "分配";
                break;
            case cancelResponsible:
                operate = "提醒";
                break;
            case cancelParticipants:
                operate = "提醒";
                break;
            case expiration:
                operate = "结束";
                break;
            case delete:
                operate = "删除";
                break;
            case comment:
                operate = "评论";
            default:
                break;
        }
        return operate;
    }

    /**
     * 处理系统提醒-公海
     */
    public void handleCustomerPoolAlert(String content) {
        // The customer menu string is the title and the server message the text; with exchange
        // true the posted title also shows the message.
        Gson gson = new Gson();
        CustomerPool customerPool = gson.fromJson(content, CustomerPool.class);

        String contentTitle = context.getString(R.string.menu_customer);
        String contentText = customerPool.getMsg();

        List<CustomNotification.Type> customTypes = new ArrayList<CustomNotification.Type>();
        customTypes.add(CustomNotification.Type.customer_pool);
        updateNotification(contentTitle, contentText, CustomNotification.Type.customer_pool.value, true, customTypes);
    }

    /**
     * 处理系统提醒-联系人
     */
    public void handleContacterAlert(String content) {
        // Contact alert: contacts menu title and server message, posted under the contacter type's
        // id.
        Gson gson = new Gson();
        Contacter contacter = gson.fromJson(content, Contacter.class);

        String contentTitle = context.getString(R.string.menu_contacts);
        String contentText = contacter.getMsg();

        List<CustomNotification.Type> customTypes = new ArrayList<CustomNotification.Type>();
        customTypes.add(CustomNotification.Type.contacter);
        updateNotification(contentTitle, contentText, CustomNotification.Type.contacter.value, true, customTypes);
    }

    /**
     * 处理系统提醒-线索
     */
    public void handleLeadsAlert(String content) {
        // Leads alert: trail menu title and server message, posted under the leads type's id.
        Gson gson = new Gson();
        Leads leads = gson.fromJson(content, Leads.class);

        String contentTitle = context.getString(R.string.menu_trail);
        String contentText = leads.getMsg();

        List<CustomNotification.Type> customTypes = new ArrayList<CustomNotification.Type>();
        customTypes.add(CustomNotification.Type.leads);
        updateNotification(contentTitle, contentText, CustomNotification.Type.leads.value, true, customTypes);
    }

    /**
     * 处理系统提醒-微营销
     */
    private void handleMmktAlert(String content) {
        // The text is the message's msgphone field and the title is a fixed literal rather than a
        // resource.
        MicroMarketing microMarketing = gson.fromJson(content, MicroMarketing.class);
        String contentTitle = "微营销";
        String contentText = microMarketing.getMsgphone();
        List<CustomNotification.Type> customTypes = new ArrayList<CustomNotification.Type>();
        customTypes.add(CustomNotification.Type.mmkt);
        updateNotification(contentTitle, contentText, CustomNotification.Type.mmkt.value, true, customTypes);
    }

    /**
     * 处理系统提醒-商机
     */
    public void handleOppoAlert(String content) {
        // Opportunity alert: opportunity name title and server message.
        Gson gson = new Gson();
        Opportunity opportunity = gson.fromJson(content, Opportunity.class);

        String contentTitle = context.getString(R.string.oppo_name);
        String contentText = opportunity.getMsg();

        List<CustomNotification.Type> customTypes = new ArrayList<CustomNotification.Type>();
        customTypes.add(CustomNotification.Type.opportunity);
        updateNotification(contentTitle, contentText, CustomNotification.Type.opportunity.value, true, customTypes);
    }

    /**
     * 处理系统提醒-合同
     */
    public void handleContractAlert(String content) {
        Gson gson = new Gson();
        Contract contract = gson.fromJson(content, Contract.class);

        String contentTitle = context.getString(R.string.contract_name);
        String contentText = contract.getMsg();

        // All five contract types go into the extra, but every contract alert posts under
        // contract.value, so each new contract reminder of any kind replaces the previous one.
        List<CustomNotification.Type> customTypes = new ArrayList<CustomNotification.Type>();
        customTypes.add(CustomNotification.Type.contract);
        customTypes.add(CustomNotification.Type.contractBeforeEnddateNotify);
        customTypes.add(CustomNotification.Type.contractEnddateMoneyNotify);
        customTypes.add(CustomNotification.Type.contractRemitNotify);
        customTypes.add(CustomNotification.Type.contractBeforePlanDateNotify);
        updateNotification(contentTitle, contentText, CustomNotification.Type.contract.value, true, customTypes);
    }

    /**
     * 处理系统提醒-日历
     */
    public void handleCalendarAlert(CustomNotification alert) {
        // Parses the content as Schedlue here, whereas the tap path in forwardTarget parses the
        // same content as Schedlues.
        Gson gson = new Gson();
        String content = alert.getContent();
        Schedlue schedlue = gson.fromJson(content, Schedlue.class);

        String contentTitle = context.getString(R.string.calendar);
        String contentText = schedlue.getTitle();

        List<CustomNotification.Type> customTypes = new ArrayList<CustomNotification.Type>();
        customTypes.add(CustomNotification.Type.calendar);
        updateNotification(contentTitle, contentText, CustomNotification.Type.calendar.value, true, customTypes);
    }

    /**
     * 处理系统提醒-反馈
     */
    public void handleFeedback(String content) {
        Gson gson = new Gson();
        // Feedback content is parsed with the Contract model only to read its message.
        Contract contract = gson.fromJson(content, Contract.class);

        String contentTitle = context.getString(R.string.feed_back);
        String contentText = contract.getMsg();

        List<CustomNotification.Type> customTypes = new ArrayList<CustomNotification.Type>();
        customTypes.add(CustomNotification.Type.feedback);
        updateNotification(contentTitle, contentText, CustomNotification.Type.feedback.value, true, customTypes);
    }

    /**
     * 处理系统提醒-附近客户
     */
    public void handleNearCustomer(String content) {
        // The text embeds the customer count. Example: getNum of 5 puts 5 into the sentence.
        String contentTitle = context.getString(R.string.nearby_customer);
        Gson gson = new Gson();
        Customer customer = gson.fromJson(content, Customer.class);
        String contentText = "您附近还有" + customer.getNum() + "家客户可拜访，请查看。";

        List<CustomNotification.Type> customTypes = new ArrayList<CustomNotification.Type>();
        customTypes.add(CustomNotification.Type.near_customer);
        updateNotification(contentTitle, contentText, CustomNotification.Type.near_customer.value, true, customTypes);
    }

    /**
     * 处理系统提醒-公告
     */
    public void handleAnnouncement(String content) {
        // No read or expiry check here, so every announcement alert is posted; those checks run
        // only when it is opened in forwardTarget.
        String contentTitle = "系统公告";
        Gson gson = new Gson();
        Announcement announcement = gson.fromJson(content, Announcement.class);
        String contentText = announcement.getAnnouncement();

        List<CustomNotification.Type> customTypes = new ArrayList<>();
        customTypes.add(CustomNotification.Type.version_announcement);
        updateNotification(contentTitle, contentText, CustomNotification.Type.version_announcement.value, true, customTypes);
    }

    /**
     * 通知栏消息
     *
     * @param contentTitle
     * @param contentText
     * @param notificationId
     * @param exchange
     */
    @SuppressLint("NewApi")
    private void updateNotification(String contentTitle, String contentText, int notificationId, boolean exchange, List<CustomNotification.Type> customTypes) {
        // Tapping always opens the main pager; the list of types rides along as the "module"
        // extra, and every caller passes an ArrayList, which is Serializable.
        Intent backTargetIntent = new Intent(context.getApplicationContext(), MainPagerIndicatorActivity.class);
        if (customTypes != null)
            backTargetIntent.putExtra("module", (Serializable) customTypes);

        // The notification id is also the request code, so each type keeps its own PendingIntent,
        // and FLAG_UPDATE_CURRENT replaces the extras of an existing one, so the newest type list
        // wins.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, backTargetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationUtils notificationUtils = NotificationUtils.getInstance().setContentIntent(contentIntent);

        Notification.Builder builder = new Notification.Builder(context);
        // Not auto-cancelled: the entry stays after a tap until forwardTarget or
        // cancleNotification removes it by the same id.
        builder.setAutoCancel(false);
        // With exchange true, both title and text show contentText and contentTitle goes unused.
        // Example: a contact message "X" gives title "X" and text "X".
        builder.setContentTitle(exchange ? contentText : contentTitle);
        builder.setContentText(contentText);
        builder.setSmallIcon(R.mipmap.icon_app);
        builder.setContentIntent(contentIntent);
        builder.setOngoing(false);

        // Cancelling first makes a re-post replace the earlier notification with this id rather
        // than update it in place.
        notificationUtils.cancleNotification(notificationId);

        // Notification.Builder.build() exists only from API 16; below that nothing is shown,
        // though the cancel above has already removed the old entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification notification = builder.build();
            notificationUtils.showNotification(notificationId, notification);
        }
    }

    /**
     * 处理员工信息修改,部门信息修改的操作
     *
     * @param alert
     */
    public void parseAndSave(CustomNotification alert) {
        // A null alert is ignored; add and update share one path, and every other type goes to
        // dealDept, which acts only on the three department types.
        if (alert != null) {
            switch (alert.getType()) {
                case user_add:
                    UserUpdateOrAdd(alert.getContent());
                    break;
                case user_update:
                    UserUpdateOrAdd(alert.getContent());
                    break;
                case user_disabled:
                    updateAble(alert.getContent(), false);
                    break;
                case user_enabled:
                    updateAble(alert.getContent(), true);
                    break;
                default:
                    dealDept(alert.getType(), alert.getContent());
                    break;
            }
        }
    }

    /**
     * Parse errors are only printed; with no employee nothing is written, and after a save the
     * update broadcast lets listeners reload employee data.
     */
    private void UserUpdateOrAdd(String mContent) {
        Employee employee = null;
        try {
            Gson gson = new Gson();
            employee = gson.fromJson(mContent, Employee.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (employee != null) {
            EmployeeDaoImpl.getInstance().saveOrUpdate(employee);
            BaseDataUpdateService.sendUpdateBroadcast();
        }
    }

    /**
     * Uses only the userIds list of the parsed payload and sets the enabled flag of each id in
     * turn; a missing list changes nothing.
     */
    private void updateAble(String mContent, boolean isAbled) {
        Employee employee = null;
        try {
            Gson gson = new Gson();
            employee = gson.fromJson(mContent, Employee.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (employee != null) {
            if (employee.getUserIds() != null) {
                ArrayList<Long> userIds = employee.getUserIds();
                for (Long userId : userIds) {
                    EmployeeDaoImpl.getInstance().updateUserAbled(userId, isAbled);
                }
            }
        }
    }

    /**
     * Any SQLException from the lookup is thrown to dealDept, whose catch prints it.
     */
    private DepartmentDaoImpl getDepartmentDaoImpl() throws SQLException {
        return (DepartmentDaoImpl) DBHelper.getInstance().getDao(Department.class);
    }

    /**
     * Add and update both use saveOrUpdate, so a repeated add does not duplicate the department;
     * remove deletes it by id. Other types still parse the content and fetch the DAO but write
     * nothing.
     */
    private void dealDept(CustomNotification.Type type, String mContent) {
        try {
            Gson gson = new Gson();
            Department department = gson.fromJson(mContent, Department.class);
            if (department != null) {
                DepartmentDaoImpl departmentDao = getDepartmentDaoImpl();
                switch (type) {
                    case dept_update:
                        departmentDao.saveOrUpdate(department);
                        break;
                    case dept_add:
                        departmentDao.saveOrUpdate(department);
                        break;
                    case dept_remove:
                        departmentDao.deleteById(department.getId());
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录是否已经显示过公告
     */
    public void saveAnnouncementIsRead(Long announcementId) {
        // Stored under the same key that isAnnouncementRead reads, built from the current user id.
        PrefercesService preferces = MainApplication.getInstance().getPreferces();
        // One key per user, so only the newest read announcement is kept per user. Marking another
        // one replaces it.
        preferces.put(ANNOUNCEMENT_READ + DataUtils.getUserId(), String.valueOf(announcementId));
    }

    /**
     * 判断公告是否已读
     */
    public boolean isAnnouncementRead(Long announcementId) {
        // The stored text is parsed with Long.valueOf, so it must be numeric; the id passed in
        // must be non-null whenever a record exists. Example: stored "42" with id 42 returns true.
        PrefercesService preferces = MainApplication.getInstance().getPreferces();
        String readAnnouncementId = preferces.get(ANNOUNCEMENT_READ + DataUtils.getUserId());
        if (readAnnouncementId != null && announcementId.equals(Long.valueOf(readAnnouncementId))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断公告是否过期
     */
    public boolean isExpired(Announcement announcement) {
        // Counts as expired when the announcement or its expiry is missing, or when now is past
        // the expiry in epoch milliseconds, so an announcement without an expiry date is never
        // shown.
        if (announcement == null || announcement.getExpiredDate() == null || System.currentTimeMillis() > announcement.getExpiredDate()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 系统提醒信息图片
     *
     * @return
     */
    public int getCustomNotificationRes(CustomNotification.Type type) {
        // All five contract types share one icon; any type without a case falls back to the
        // launcher icon from another package's R class.
        int img;
        switch (type) {
            case email:
                img = R.mipmap.shortcut_mail;
                break;
            case examine:
                img = R.mipmap.shortcut_workflow;
                break;
            case scheduled:
                img = R.mipmap.shortcut_task;
                break;
            case workreport:
                img = R.mipmap.shortcut_work_report;
                break;
            case customer_pool:
                img = R.mipmap.shortcut_customer;
                break;
            case contacter:
                img = R.mipmap.shortcut_contact;
                break;
            case leads:
                img = R.mipmap.shortcut_trail;
                break;
            case opportunity:
                img = R.mipmap.shortcut_opportunity;
                break;
            case contract:
            case contractBeforeEnddateNotify:
            case contractEnddateMoneyNotify:
            case contractRemitNotify:
            case contractBeforePlanDateNotify:
                img = R.mipmap.shortcut_contracts;
                break;
            case calendar:
                img = R.mipmap.shortcut_calendar;
                break;
            case near_customer:
                img = R.mipmap.shortcut_nearbycustomer;
                break;
            case version_announcement:
                img = R.mipmap.shortcut_announcement;
                break;
            case mmkt:
                img = R.mipmap.shortcut_wei_marketing;
                break;
            default:
                img = im.quar.autolayout.R.mipmap.ic_launcher;
                break;
        }
        return img;
    }

    /**
     * With null content or a payload Gson turns into null, nothing opens; otherwise the dynamic id
     * is passed and the detail screen is asked to refresh.
     */
    private void toDynamicDetailActivity(Activity activity, String content) {
        if (content != null) {
            Gson gson = new Gson();
            DynamicAlertContent dynamicAlertContent = gson.fromJson(content, DynamicAlertContent.class);
            if (dynamicAlertContent != null) {
                logger.info("dynamicId:" + dynamicAlertContent.getDynamicId());
                Intent intent = new Intent(activity, DynamicDetailActivity.class);
                intent.putExtra("dynamicId", dynamicAlertContent.getDynamicId());
                intent.putExtra("isRefresh", true);
                activity.startActivityForResult(intent, 10008);
            }
        }
    }

    /**
     * 前往邮件详情
     *
     * @param activity
     * @param email
     */
    private void forwardMailPreview(Activity activity, Email email) {
        // Without the Email manager privilege only a toast is shown; CLEAR_TOP brings an existing
        // preview to the front and drops the screens above it.
        if (!DataUtils.isPrivileged("Email", "manager", DataUtils.getUserId())) {
            Utils.showToast("没有查看邮件详情的权限");
        } else {
            Intent intent = new Intent(activity, MailPreviewActivity.class);
            intent.putExtra("dataId", email.getDataId());
            intent.putExtra("folderId", email.getFolderId());
            intent.putExtra("folderName", activity.getString(R.string.mail_inbox));
            intent.putExtra("needReceipt", email.isNeedReceipt());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivityForResult(intent, 3003);
            activity.overridePendingTransition(R.anim.act_in_righttoleft, R.anim.act_out_righttoleft);
        }
    }

    /**
     * 转向审批详情界面
     */
    private void forwardApprovalDetail(Activity activity, Examine examine) {
        if (!DataUtils.isPrivileged("Approve", "query", DataUtils.getUserId())) {
            Utils.showToast("没有查看详情的权限");
        } else {
            // A document id of 0 falls back to the order id. Example: documentId 0 and orderId 55
            // open document 55.
            Long id = examine.getDocumentId();
            if (id == 0) {
                id = examine.getOrderId();
            }
            ApprovalConstant.OperateStatusEnum eventType = examine.getOperateStateEnum();

            Intent intent = new Intent(activity, ApprovalDetailActivity.class);
            if (eventType != null) {
                intent.putExtra("intent_param_status", eventType.getValue());
            }
            intent.putExtra("intent_param_document_id", id);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.act_in_righttoleft, R.anim.act_out_righttoleft);
        }
    }

    /**
     * 前往工作汇报详情
     */
    private void forwardWorkReport(Activity activity, WorkReport workReport) {
        // Unlike the other detail screens, no privilege check is made before opening the report.
        Intent intent = new Intent(activity, WorkReportDetailActivity.class);
        intent.putExtra("id", workReport.getId());
        activity.startActivityForResult(intent, 1);
    }

    /**
     * 前往公海详情
     */
    private void forwardCustomerDetail(Activity activity, CustomerPool customerPool) {
        // Pool alerts open the regular customer page, gated on the Customer detail privilege; the
        // id is passed as text.
        if (!DataUtils.isPrivileged("Customer", "detail", DataUtils.getUserId())) {
            Utils.showToast("没有查看详情的权限");
        } else {
            Intent intent = new Intent(activity, CustomerHomePageActivity2.class);
            intent.putExtra("custId", customerPool.getCustId() + "");
            activity.startActivity(intent);
        }
    }

    /**
     * 前往联系人详情
     */
    private void forwardContactDetail(Activity activity, Contacter contacter) {
        if (!DataUtils.isPrivileged("Contact", "detail", DataUtils.getUserId())) {
            Utils.showToast("没有查看详情的权限");
        } else {
            Intent intent = new Intent(activity, ContactMainActivity2.class);
            intent.putExtra("contactId", contacter.getContId());
            activity.startActivity(intent);
        }
    }

    /**
     * 前往线索详情
     */
    private void forwardLeadsDetail(Activity activity, Leads leads) {
        if (!DataUtils.isPrivileged("Leads", "detail", DataUtils.getUserId())) {
            Utils.showToast("没有查看详情的权限");
        } else {
            Intent intent = new Intent(activity, TrailHomePageActivity.class);
            intent.putExtra("custId", leads.getLeadsId() + "");
            activity.startActivity(intent);
        }
    }

    /**
     * 前往商机详情
     */
    private void forwardOppoDetail(Activity activity, Opportunity opportunity) {
        if (!DataUtils.isPrivileged("Opportunity", "detail", DataUtils.getUserId())) {
            Utils.showToast("没有查看详情的权限");
        } else {
            Intent intent = new Intent(activity, OppoHomePageActivity.class);
            intent.putExtra("id", opportunity.getOppoId() + "");
            activity.startActivity(intent);
        }
    }

    /**
     * 前往合同详情
     */
    private void forwardContractDetail(Activity activity, Contract contract) {
        if (!DataUtils.isPrivileged("Contract", "detail", DataUtils.getUserId())) {
            Utils.showToast("没有查看详情的权限");
        } else {
            Intent intent = new Intent(activity, ContractHomePageActivity.class);
            intent.putExtra("id", contract.getConstId() + "");
            activity.startActivity(intent);
        }
    }

    /**
     * 前往附近客户详情
     */
    private void forwardNearCustomer(Activity activity, String content) {
        // A customer without an owner is checked against the CustomerPool privilege, one with an
        // owner against the Customer privilege; the whole parsed customer is passed as the "data"
        // extra.
        Intent intent = new Intent(activity, SystemNearCustomActivity.class);
        Gson gson = new Gson();
        Customer customer = gson.fromJson(content, Customer.class);
        if (customer != null) {
            boolean detail;
            if (customer.getOwnerId() == null) {
                detail = DataUtils.isPrivileged("CustomerPool", "detail", DataUtils.getUserId());
            } else {
                detail = DataUtils.isPrivileged("Customer", "detail", DataUtils.getUserId());
            }
            if (!detail) {
                Utils.showToast("没有查看详情权限");
            } else {
                intent.putExtra("data", customer);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Confirm sends the receipt and cancel sends the refusal, and either way the preview opens
     * once the request ends; confirming an email without a data id only closes the dialog.
     */
    private void showConfirmDialog(final FragmentActivity activity, final Email email) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setContentView(R.layout.confirm_dialog_center);
        confirmDialog.setCenter(true);
        confirmDialog.setmConfirmText(activity.getResources().getString(R.string.send_receipt));
        confirmDialog.setmCancelText(activity.getResources().getString(R.string.no_send_receipt));

        confirmDialog.setMessageText(activity.getResources().getString(R.string.require_receipt));
        confirmDialog.setShowConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                if (email.getDataId() == null) {
                    return;
                }
                sendReceipt(activity, true, email);
            }
        });
        confirmDialog.setmCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                sendReceipt(activity, false, email);
            }
        });
        confirmDialog.show();
    }

    /**
     * Any earlier receipt request is cancelled first; the flag chooses between the send and
     * no-send action strings, and success, an error response and a network failure all open the
     * preview alike.
     */
    private void sendReceipt(final Activity activity, final boolean issendReceipt, final Email email) {
        if (sendReceiptRequestResult != null) {
            sendReceiptRequestResult.cancle();
            sendReceiptRequestResult = null;
        }
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("dataId", String.valueOf(email.getDataId()));
        sendReceiptRequestResult = HttpRequestProxy.getInstance().request(String.class, issendReceipt ? R.string.act_send_mail_receipt : R.string.act_no_send_mail_receipt, paramsMap, new SubRequestCallback<String>() {
            @Override
            public void success(String string) {
                forwardMailPreview(activity, email);
            }

            @Override
            public void responseError(int requestId, String errorMessage) {
                forwardMailPreview(activity, email);
            }

            @Override
            public void serverFailure(RetrofitError error) {
                forwardMailPreview(activity, email);
            }
        }, new Boolean[]{true});
    }

    // 将包含多封邮件的提醒拆分为每封邮件一条
    public void filterEmail(List<CustomNotification> items) {
        // Replaces the list contents in place, so the caller's own list ends up with one item per
        // email. Example: one email alert carrying 3 emails becomes 3 clones in the same position,
        // and an alert with an empty array disappears.
        if (items != null) {
            List<CustomNotification> itemList = new ArrayList<CustomNotification>();

            for (CustomNotification item : items) {
                if (item.getType() == CustomNotification.Type.email) {
                    Gson gson = new Gson();
                    String content = item.getContent();
                    Type type = new TypeToken<List<Email>>() {}.getType();
                    List<Email> emails = gson.fromJson(content, type);

                    for (Email email : emails) {
                        List<Email> oneEmailList = new ArrayList<Email>();
                        oneEmailList.add(email);
                        // Each clone keeps the other fields of the original alert and differs only
                        // in its content, a one-email JSON array, the shape forwardTarget reads
                        // with get(0).
                        CustomNotification emailItem = (CustomNotification) item.clone();
                        emailItem.setContent(gson.toJson(oneEmailList));
                        itemList.add(emailItem);
                    }
                } else {
                    itemList.add(item);
                }
            }

            items.clear();
            items.addAll(itemList);
        }
    }
}
