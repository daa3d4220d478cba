/*
 * Shows custom notifications as swipeable rows in a list, building on SweepeViewAdapter, which
 * provides the items list and row recycling. Each insert keeps the items sorted by creation time
 * and recomputes which rows carry a time label, which setTime then reads. setContentView parses
 * each item's JSON content by its type into a title, a label and a value. Tips rows in a work
 * report list take their own layout path, and read spots come from the status lists fed in through
 * setItems and addStatus. Only email rows offer a swipe delete: a confirm dialog leads to a server
 * request, then on success a background task removes the stored notification and mail rows before
 * the item leaves the list.
 */
package com.elvania.crm.adapter.im;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;
import com.netease.helper.CustomNotificationDaoImpl;
import com.netease.helper.CustomNotificationManager;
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
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.customer.saas.Customer;
import com.elvania.crm.data.model.mail.MailItem;
import com.elvania.crm.data.model.mail.MailPreview;
import com.elvania.crm.data.model.mail.MailReadStatus;
import com.elvania.crm.data.model.mail.MailUnreadCount;
import com.elvania.crm.data.model.schedule.Schedlue;
import com.elvania.crm.data.model.workreport.WorkReportStatus;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.mail.MailItemDaoImpl;
import com.elvania.crm.storage.dao.mail.MailPreviewDaoImpl;
import com.elvania.crm.storage.dao.mail.MailUnreadCountDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.SpanUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.workreport.WorkReportUtil;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.swipeLayout.SweepeViewAdapter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

public class CustomNotificationAdapter extends SweepeViewAdapter<CustomNotification> {
    public final static int WORK_REPORT = 0;
    /**
     * Returned by getItemViewType for tips rows in a work report list; setContentView compares
     * against it to choose the tips drawing path.
     */
    public final static int WORK_REPORT_TIPS = 1;
    final Logger logger = LoggerFactory.getLogger(CustomNotificationAdapter.class);

    /**
     * HTML escaping is off, so characters such as <, > and & are written literally when
     * deleteEmail serializes an Email back to JSON. The same instance parses notification content
     * in the delete and display paths.
     */
    private final Gson gson;

    /**
     * Cast from the constructor's Context, so the adapter must be created with a FragmentActivity
     * or the constructor throws ClassCastException.
     */
    FragmentActivity context;

    /**
     * Holds the latest delete request so the next delete can cancel it before sending its own.
     */
    private RequestResult<Object> deleteImMsgRequestResult;
    private RequestResult<Object> deleteMailRequestResult;

    /**
     * The most recent local mail cleanup task; each delete replaces it.
     */
    AsyncTask<Void, Void, Integer> deleteMailTask;

    /**
     * Read states of work reports, appended by setItems and emptied by clearItems, matched by
     * report id when drawing reader rows.
     */
    private List<WorkReportStatus> mWorkReportStatuses = new ArrayList<WorkReportStatus>();
    /**
     * Mail read states appended by addStatus. They drive the read spot of email rows and, through
     * mIsRead, whether deleting a mail lowers the stored unread count. clearItems does not empty
     * this list.
     */
    private List<MailReadStatus> mailReadStatuses = new ArrayList<MailReadStatus>();
    /**
     * Data ids of the rows that display a time label, rebuilt in full by setShowTime after every
     * insert; setTime looks ids up here.
     */
    private List<String> showTimeIds = new ArrayList<String>();
    /**
     * Creation times of the labelled rows, parallel to showTimeIds and in the same order, used
     * only while setShowTime decides the next label.
     */
    private List<Long> showTimes = new ArrayList<Long>();
    private HorizontalScrollView _currentActiveHSV = null;
    /**
     * Kind of list this adapter serves, set once in the constructor. A work report or tips list
     * skips loading the mail DAOs, and only a work report list gives tips items their own view
     * type.
     */
    private CustomNotification.Type mCurrentType;
    /**
     * Read state of the mail being deleted. deleteEmail writes it on the main thread before
     * starting its task, and the background task reads it to decide whether to decrement the
     * unread count.
     */
    boolean mIsRead = true;

    /**
     * Mail DAOs. They stay null when the adapter serves work reports or tips, or when DBHelper
     * throws while supplying them.
     */
    MailPreviewDaoImpl mailPreviewDao;
    MailItemDaoImpl mailItemDao;
    MailUnreadCountDaoImpl mailUnreadCountDao;

    public CustomNotificationAdapter(CustomNotification.Type type, Context ctx, List<CustomNotification> items, ItemClickListener listener) {
        // The superclass receives the tips layout, the swipe action layout and the full window
        // width.
        super(ctx, R.layout.im_custom_notification_work_report_tips_item2, R.layout.customer_list_action2, DisplayUtil.getWindowWidth());

        mCurrentType = type;
        gson = new GsonBuilder().disableHtmlEscaping().create();
        context = (FragmentActivity) ctx;
        itemCliclListener = listener;

        DBHelper helper = DBHelper.getInstance();
        // Only the email delete path uses the mail tables, so work report and tips lists do not
        // open them. A SQLException is only logged and leaves the DAOs null.
        if (!(mCurrentType == CustomNotification.Type.workreport || mCurrentType == CustomNotification.Type.workreportTips)) {

            try {
                mailPreviewDao = helper.getDao(MailPreview.class);
                mailItemDao = helper.getDao(MailItem.class);
                mailUnreadCountDao = helper.getDao(MailUnreadCount.class);
            } catch (SQLException e) {
                logger.error("cannot get MailPreviewDao or mailItemDao" + Utils.getStackTrace(e));
            }
        }
        // The first items are appended, sorted and labelled here without a notifyDataSetChanged.
        addItems(items, false);
    }

    /**
     * Returns the adapter's own list object, so a caller's changes to it show in the rows after
     * the next notify.
     */
    public List<CustomNotification> getItems() {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    /**
     * addItems sorts and relabels, then the refresh redraws the rows. With addToTop true,
     * setShowTime works out the labels from newest to oldest.
     */
    public void addAndShowItems(List<CustomNotification> items, boolean addToTop) {
        addItems(items, addToTop);
        notifyDataSetChanged();
    }

    private void addItems(List<CustomNotification> items, boolean addToTop) {
        // Null input is ignored. The whole list is resorted by creation time afterward, so
        // addToTop only sets where the new items sit before sorting and which way setShowTime
        // walks. Rows with equal times keep their insert order, because Collections.sort is
        // stable.
        if (items != null) {
            if (addToTop) {
                this.items.addAll(0, items);
            } else {
                this.items.addAll(items);

            }
            Collections.sort(this.items, new SystemAlertComparator());
            // Labels are recomputed over the whole list, not just the new items.
            this.setShowTime(this.items, addToTop);
        }
    }

    // A time label is shown only when more than a minute lies between it and the previous shown label
    private void setShowTime(List<CustomNotification> items, boolean addToTop) {
        // Both lists are rebuilt from scratch, so no label carries over from an earlier pass.
        showTimeIds.clear();
        showTimes.clear();

        if (items == null || items.isEmpty()) {
            return;
        }
        // Walks from the newest item back, comparing each item with the earliest label kept so
        // far, so the newest item anchors the labels. For sorted times 0 s, 30 s, 90 s and 100 s:
        // 100 s is labelled, 90 s is skipped (10 s gap), 30 s is labelled (70 s gap) and 0 s is
        // skipped, giving labels at 30 s and 100 s.
        if (addToTop) {
            for (int i = items.size() - 1; i >= 0; i--) {
                CustomNotification item = items.get(i);
                if ((showTimes.isEmpty() || (showTimes.get(0) - item.getCreatedTime() > 60 * 1000))) {
                    showTimeIds.add(0, item.getDataId());
                    showTimes.add(0, item.getCreatedTime());
                }
            }
        } else {
            // Walks from the oldest item forward, anchored on it. The same times 0 s, 30 s, 90 s
            // and 100 s give labels at 0 s and 90 s, so the direction changes which rows carry a
            // time. A gap of exactly 60000 ms adds no label.
            for (CustomNotification item : items) {
                if (showTimes.isEmpty() || (item.getCreatedTime() - showTimes.get(showTimes.size() - 1) > 60 * 1000)) {
                    showTimeIds.add(item.getDataId());
                    showTimes.add(item.getCreatedTime());
                }
            }
        }

    }

    /**
     * The position is one past the index into items: position 3 removes items.get(2). A position
     * of 0, or one past the size, throws IndexOutOfBoundsException. Time labels are not
     * recomputed.
     */
    public void removeItemAtPosition(int position) {
        if (this.items != null) {
            this.items.remove(position - 1);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Tips rows get their own view type only when this adapter serves the work report list. In
        // any other list a tips item takes the superclass's type and the normal content path.
        if (CustomNotification.Type.workreport.equals(mCurrentType) && CustomNotification.Type.workreportTips.equals(getItem(position).getType())) {
            return WORK_REPORT_TIPS;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getWorkreportTipsContentViewResourceId() {
        return R.layout.im_custom_notification_work_report_tips_item2;
    }

    @Override
    public CustomNotification getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    public void clearItems() {
        // Clears items and work report states together. Mail read states and the time label lists
        // stay as they were.
        if (this.items != null) {
            this.items.clear();
            mWorkReportStatuses.clear();
            this.notifyDataSetChanged();
        }
    }

    public void setItems(List<WorkReportStatus> status) {
        // Despite the name, this appends work report read states and does not replace items.
        // Adding the same ids again leaves duplicates; when drawing, the last matching status
        // decides, because the loops do not stop at the first match.
        this.mWorkReportStatuses.addAll(status);
        this.notifyDataSetChanged();
    }

    public void addStatus(List<MailReadStatus> status) {
        // Appends mail read states. As with setItems, repeated ids pile up, and the last match
        // wins both in the row display and in deleteEmail.
        this.mailReadStatuses.addAll(status);
        this.notifyDataSetChanged();

    }

    class SystemAlertComparator implements Comparator<CustomNotification> {
        @Override
        public int compare(CustomNotification lhs, CustomNotification rhs) {
            // Orders by creation time, oldest first. A null creation time on either side throws
            // NullPointerException.
            return lhs.getCreatedTime().compareTo(rhs.getCreatedTime());
        }
    }

    @Override
    protected void setTime(TextView timeView, int position, View convertView) {
        CustomNotification item = getItem(position);
        Long time = item.getCreatedTime();
        if (timeView != null) {
            // A row shows its time only if setShowTime picked its data id, formatted in the
            // DateUtils message style. If two items share a data id and one was picked, both show
            // a label.
            if (showTimeIds.contains(item.getDataId())) {
                timeView.setText(DateUtils.dateToString(new Date(time), DateUtils.Type.message));
                timeView.setVisibility(View.VISIBLE);
            } else {
                timeView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void setActionView(View actionView, final int position, HorizontalScrollView hSView) {
        final CustomNotification item = getItem(position);
        final TextView tvAction2 = (TextView) actionView.findViewById(R.id.action_2);

        // Only email rows show the delete action. The listener is attached for other types too,
        // but deleteNotification ignores non-email items.
        if (item.getType() == CustomNotification.Type.email) {
            tvAction2.setVisibility(View.VISIBLE);
        } else {
            tvAction2.setVisibility(View.GONE);
        }

        setActionProperty(tvAction2, R.string.delete, R.color.swipe_action_2);

        tvAction2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The item and position are captured at bind time, so the dialog acts on the item
                // this row showed when it was drawn.
                deleteNotification(item, position);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void handleWorkreportTipsView(View contentView, int position, HorizontalScrollView hSView) {
        // Finds its views through the scroll view's item container rather than through
        // contentView. The content must parse as a WorkReport, and its type string must name a
        // WorkReport.Type, or valueOf throws IllegalArgumentException.
        LinearLayout contentWrapView = (LinearLayout) hSView.findViewById(R.id.item_view_container);
        TextView title = (TextView) contentWrapView.findViewById(R.id.tv_title);

        LinearLayout contentLayout = (LinearLayout) contentWrapView.findViewById(R.id.work_report_tips_content_layout);
        TextView subTitle = (TextView) contentWrapView.findViewById(R.id.work_report_tips_tv_subtitle);
        TextView subContent = (TextView) contentWrapView.findViewById(R.id.work_report_tips_tv_sub_content);

        TextView bottomLeft = (TextView) contentWrapView.findViewById(R.id.tv_content);

        TextView bottomRight = (TextView) contentWrapView.findViewById(R.id.tv_value);
        ImageView readSpot = (ImageView) contentWrapView.findViewById(R.id.tv_read_spot);
        // The tips layout shows the separate sub content block and hides the single content line
        // that normal rows use.
        bottomLeft.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);

        CustomNotification customNotification = items.get(position);
        Gson gson = new Gson();
        String content = customNotification.getContent();
        WorkReport item = gson.fromJson(content, WorkReport.class);

        // An empty sub title or content collapses its line instead of leaving a blank gap.
        if (TextUtils.isEmpty(item.getSubTitle())) {
            subTitle.setVisibility(View.GONE);
        } else {
            subTitle.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(item.getContent())) {
            subContent.setVisibility(View.GONE);
        } else {
            subContent.setVisibility(View.VISIBLE);
        }

        title.setText(item.getTitle());
        subTitle.setText(item.getSubTitle());
        subContent.setText(item.getContent());
        bottomRight.setText(item.getCreateDateStr());

        // Only reader reports can show the unread spot: status 0 shows it and 1 hides it. Any
        // other status, or no status with this id, leaves the spot as the recycled view left it.
        // Every other report type hides it.
        switch (WorkReport.Type.valueOf(item.getType())) {

            case reader:
                for (WorkReportStatus status : mWorkReportStatuses) {
                    if (status.getId() == item.getId()) {
                        switch (status.getStatus()) {
                            case 0:
                                readSpot.setVisibility(View.VISIBLE);
                                break;
                            case 1:
                                readSpot.setVisibility(View.GONE);
                                break;
                        }
                    }
                }
                break;

            default:
                readSpot.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * 设置按钮属性
     *
     * @param tvAction
     * @param textResId
     * @param colorResId
     */

    private void setActionProperty(TextView tvAction, int textResId, int colorResId) {
        tvAction.setText(textResId);
        tvAction.setBackgroundResource(colorResId);
    }

    /**
     * 删除
     *
     * @param item
     */
    private void deleteNotification(final CustomNotification item, final int position) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(context);
        // Only the confirm button starts the delete. It dismisses the dialog first, then calls the
        // overload that takes position first, which does the work.
        confirmDialog.setMessageText(mContext.getResources().getString(R.string.mail_preview_delete_message));
        confirmDialog.setShowConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                confirmDialog.dismiss();

                deleteNotification(position, item);

            }
        });
        confirmDialog.show();
    }

    private void deleteNotification(final int position, final CustomNotification item) {

        // Null items and non-email types stop here, so only mail notifications can be deleted. The
        // position argument is not used.
        if (item == null) {
            return;
        }
        if (item.getType() != CustomNotification.Type.email) {
            return;
        }

        // This progress dialog is dismissed on each exit below: success, error response, server
        // failure or experience mode.
        Utils.showDialog(context);

        String content = item.getContent();

        // Email notification content is a JSON array and only its first element is used, so the
        // array must hold at least one Email.
        List<Email> contents = gson.fromJson(content, new TypeToken<List<Email>>() {
        }.getType());

        final Email email = contents.get(0);

        // Only one delete request is kept: an earlier one still held here is cancelled before the
        // new one is sent.
        if (deleteImMsgRequestResult != null) {
            deleteImMsgRequestResult.cancle();
            deleteImMsgRequestResult = null;
        }

        Map<String, String> params = new HashMap<String, String>();

        // The server identifies the notification by account, message type and notification data
        // id; the type goes as its toString form.
        params.put("accountId", DataUtils.getAccount());
        params.put("messageType", item.getType().toString());
        params.put("notificationId", item.getDataId());

        // In experience mode no request is sent, and the progress dialog goes at once.
        if (!DataUtils.isExperienceType()) {
            deleteImMsgRequestResult = HttpRequestProxy.getInstance().request(Object.class, R.string.action_get_notification_del, params, new SubRequestCallback<Object>() {
                @Override
                public void success(Object entities) {
                    // Local mail data is removed only after the server confirms the delete. On an
                    // error response or server failure the row stays in the list.
                    Utils.dismissDialog();

                    deleteEmail(email, item);

                }

                @Override
                public void responseError(int status, String message) {
                    Utils.dismissDialog();
                }

                @Override
                public void serverFailure(RetrofitError retrofitError) {
                    Utils.dismissDialog();
                }
            });
        } else {
            Utils.dismissDialog();
        }

    }

    private void deleteEmail(final Email email, final CustomNotification item) {
        long emailDataId = email.getDataId();

        // mIsRead takes its value from the matching read status. With no match it stays true, as
        // for a read mail, whatever the previous delete found.
        mIsRead = true;
        // If several statuses share this mail id, the last one decides. A value other than Y or N
        // leaves the current value unchanged.
        for (MailReadStatus status : mailReadStatuses) {
            if (emailDataId == status.getEmailId()) {
                String isRead = status.getIsRead();

                if ("Y".equals(isRead)) {
                    mIsRead = true;
                } else if ("N".equals(isRead)) {
                    mIsRead = false;
                }
            }
        }

        // The mail module's employee id scopes the preview and unread count queries in the task
        // below.
        final Long ownerId = DataUtils.getModuleEmpId(Common.ModuleName.MAIL);

        final Long dataId = email.getDataId();
        Map<String, String> params = new HashMap<String, String>();
        params.put("dataId", String.valueOf(email.getDataId()));
        if (ownerId != null) {
            params.put("CONSTANT_OWNERID", String.valueOf(ownerId));
        }

        // Removes the locally stored copies of the mail, then the notification itself
        deleteMailTask = new AsyncTask<Void, Void, Integer>() {

            @SuppressWarnings("unchecked")
            @Override
            protected Integer doInBackground(Void... params) {

                // The work runs in this order: the stored notification row, then the mail item and
                // preview lookups, then the unread count, then the deletes. Any exception stops
                // the rest and returns null, and rows already deleted stay deleted.
                try {
                    // The stored row of this mail goes too, so the list does not bring it back.
                    CustomNotificationDaoImpl.getInstance().deleteData(item.getUserId(), item.getDataId(),
                            gson.toJson(Collections.singletonList(email)));
                    // Mail items link to this mail through mmktEmailId and previews through
                    // dataId, both within the current account; previews are also matched by owner.
                    String accountId = DataUtils.getAccount();

                    List<MailItem> mailItems = mailItemDao.queryBuilder().where().eq("accountId", accountId).and().eq("mmktEmailId", dataId).query();
                    List<MailPreview> mailPreviews = mailPreviewDao.queryBuilder().where().eq("accountId", accountId).and().eq("ownerId", ownerId).and().eq("dataId", dataId).query();

                    // An unread mail lowers both counters of the first stored count row by one: a
                    // total of 5 and unread replies of 2 become 4 and 1. If no count row exists,
                    // nothing changes.
                    if (!mIsRead) {

                        List<MailUnreadCount> mailUnreadCounts = mailUnreadCountDao.queryBuilder().where().eq("accountId", accountId).and().eq("ownerId", ownerId).query();

                        if (mailUnreadCounts.size() > 0) {
                            MailUnreadCount mailUnreadCount = mailUnreadCounts.get(0);
                            mailUnreadCount.setTotalCount(mailUnreadCount.getTotalCount() - 1);
                            mailUnreadCount.setUnreadReplyCount(mailUnreadCount.getUnreadReplyCount() - 1);
                            mailUnreadCountDao.update(mailUnreadCount);
                        }
                    }

                    for (MailPreview mailPreview : mailPreviews) {

                        mailPreviewDao.delete(mailPreview);

                    }
                    for (MailItem mailItem : mailItems) {

                        mailItemDao.delete(mailItem);

                    }
                } catch (Exception e) {
                    // Failure returns null instead of 0; onPostExecute does not look at the
                    // result.
                    return null;
                }
                return 0;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // Runs on the main thread once the task ends, so the row leaves the list whether
                // or not the local cleanup succeeded.
                removeItem(item);
            }

        }.execute();
    }

    /**
     * Removes the first item equal to the given one. A null item only triggers a refresh. Time
     * labels are not recomputed, so a removed row's label does not pass to its neighbour.
     */
    final void removeItem(CustomNotification item) {

        if (item != null) {
            items.remove(item);
        }
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setContentView(View contentView, int position, HorizontalScrollView hSView) {
        // The superclass binds first, then this override fills in the row text. Tips rows in a
        // work report list go to the tips path, and all other rows use the single content line.
        super.setContentView(contentView, position, hSView);

        int itemViewType = getItemViewType(position);

        if (itemViewType == WORK_REPORT_TIPS) {

            setWorkreportTipsItem(contentView, position, hSView);
        } else {
            TextView title = (TextView) contentView.findViewById(R.id.tv_title);
            TextView content = (TextView) contentView.findViewById(R.id.tv_content);

            LinearLayout contentLayout = (LinearLayout) contentView.findViewById(R.id.work_report_tips_content_layout);
            TextView tvValue = (TextView) contentView.findViewById(R.id.tv_value);
            ImageView readSpot = (ImageView) contentView.findViewById(R.id.tv_read_spot);
            // Hides the tips sub content block that a recycled view may still show, and brings
            // back the content line.
            contentLayout.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);

            // Parse errors and null fields in any branch land in the catch below and are only
            // logged. In that case the title, content and value stay empty, as cleared here, and
            // show nothing of what the recycled view showed.
            title.setText(null);
            content.setText(null);
            if (tvValue != null) {
                tvValue.setText(null);
            }
            try {
                CustomNotification notification = items.get(position);
                // A null entry leaves the cleared row empty.
                if (notification == null) {
                    return;
                }

                // Types the switch does not list keep these empty values and show a blank row.
                CharSequence titleStr = "";
                String contentStr = "";
                String value = "";

                String contentJson = notification.getContent();

                Alter alter = null;

                switch (notification.getType()) {
                    // Announcements use a fixed title and the announcement text as content, with
                    // no value.
                    case version_announcement:
                        Announcement announcement = gson.fromJson(contentJson, Announcement.class);
                        titleStr = "公告";
                        contentStr = announcement.getAnnouncement();
                        break;
                    // All five alter kinds parse the same Alter model and take their title from a
                    // string resource. After the switch, that title serves as a format string for
                    // the sender name.
                    case alter:
                        alter = gson.fromJson(contentJson, Alter.class);
                        titleStr = context.getString(R.string.im_system_alert_dynamic_at_me);

                        break;
                    case alter_like:
                        alter = gson.fromJson(contentJson, Alter.class);
                        titleStr = context.getString(R.string.im_system_alert_dynamic_like);
                        break;
                    case alter_reply:
                        alter = gson.fromJson(contentJson, Alter.class);
                        titleStr = context.getString(R.string.im_system_alert_dynamic_reply_me);
                        break;
                    case alter_comment:
                        alter = gson.fromJson(contentJson, Alter.class);
                        titleStr = context.getString(R.string.im_system_alert_dynamic_comment_me);
                        break;
                    case alter_dynamic:
                        alter = gson.fromJson(contentJson, Alter.class);
                        titleStr = context.getString(R.string.im_system_alert_dynamic_new);
                        break;
                    case email:

                        // The first element of the mail array is shown. Its read spot follows
                        // mailReadStatuses by mail id; with no match the spot stays as the
                        // recycled view had it. A null subject makes concat throw, and the row
                        // stays cleared.
                        List<Email> contents = gson.fromJson(contentJson, new TypeToken<List<Email>>() {
                        }.getType());
                        Email mailItem = contents.get(0);

                        long mailId = mailItem.getDataId();

                        for (MailReadStatus status : mailReadStatuses) {
                            if (mailId == status.getEmailId()) {
                                String isRead = status.getIsRead();

                                if ("Y".equals(isRead)) {
                                    readSpot.setVisibility(View.GONE);
                                } else if ("N".equals(isRead)) {
                                    readSpot.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        titleStr = "邮件主题：".concat(mailItem.getSubject());
                        contentStr = "发件人：";
                        value = mailItem.getSender();

                        break;
                    case examine:
                        // The value is the document code when present, otherwise the order number,
                        // otherwise empty.
                        Examine examine = gson.fromJson(contentJson, Examine.class);
                        titleStr = examine.getMsg();

                        String documentCode = examine.getDocumentCode();
                        String orderNo = examine.getOrderNo();
                        contentStr = "单据编号：";

                        if (documentCode != null) {
                            value = documentCode;
                        } else if (orderNo != null) {
                            value = orderNo;
                        } else {
                            value = "";
                        }
                        break;
                    case scheduled:
                        Scheduled scheduled = gson.fromJson(contentJson, Scheduled.class);
                        // CustomNotificationManager builds the title from the scheduled task. A
                        // null task name becomes an empty value.
                        titleStr = CustomNotificationManager.getInstance().getScheduledTitle(scheduled);
                        String taskName = scheduled.getName();
                        contentStr = "任务名称：";

                        if (taskName == null) {
                            value = "";
                        } else {
                            value = taskName;
                        }
                        break;
                    case workreport:
                        WorkReport report = gson.fromJson(contentJson, WorkReport.class);
                        // Same read spot rule as the tips path: only reader reports show it, with
                        // status 0 visible and 1 hidden.
                        switch (WorkReport.Type.valueOf(report.getType())) {
                            case reader:
                                for (WorkReportStatus status : mWorkReportStatuses) {
                                    if (status.getId() == report.getId()) {
                                        switch (status.getStatus()) {
                                            case 0:
                                                readSpot.setVisibility(View.VISIBLE);
                                                break;
                                            case 1:
                                                readSpot.setVisibility(View.GONE);
                                                break;
                                        }
                                    }
                                }
                                break;

                            default:
                                readSpot.setVisibility(View.GONE);
                                break;

                        }
                        titleStr = CustomNotificationManager.getInstance().getWorkReportTitle(report);

                        // The report period text comes from the report type and its start and end
                        // dates; null gives an empty value.
                        String reportTime = WorkReportUtil.getWorkTime2(report.getReportType(), report.getReportStartDate(), report.getReportEndDate());
                        contentStr = "报告时间：";

                        if (reportTime == null) {
                            value = "";
                        } else {
                            value = reportTime;
                        }
                        break;
                    case customer_pool:
                        CustomerPool customerPool = gson.fromJson(contentJson, CustomerPool.class);
                        titleStr = customerPool.getMsgInfo();
                        String poolName = customerPool.getCustName();
                        contentStr = "客户名称：";

                        if (poolName == null) {
                            value = "";
                        } else {
                            value = poolName;
                        }
                        break;
                    case contacter:
                        Contacter contacter = gson.fromJson(contentJson, Contacter.class);
                        titleStr = contacter.getMsgInfo();
                        String contactPersonName = contacter.getContactName();
                        contentStr = "联系人名称：";

                        if (contactPersonName == null) {
                            value = "";
                        } else {
                            value = contactPersonName;
                        }
                        break;
                    case leads:
                        Leads leads = gson.fromJson(contentJson, Leads.class);
                        titleStr = leads.getMsgInfo();
                        String leadsName = leads.getLeadsName();
                        contentStr = "公司名称：";

                        if (leadsName == null) {
                            value = "";
                        } else {
                            value = leadsName;
                        }
                        break;
                    case opportunity:
                        Opportunity opportunity = gson.fromJson(contentJson, Opportunity.class);
                        titleStr = opportunity.getMsgInfo();
                        String oppoName = opportunity.getOppoName();
                        contentStr = "商机名称：";

                        if (oppoName == null) {
                            value = "";
                        } else {
                            value = oppoName;
                        }
                        break;
                    case contract:
                    // All five contract notice types share the Contract model and show its subject
                    // as the value.
                    case contractBeforeEnddateNotify:
                    case contractEnddateMoneyNotify:
                    case contractRemitNotify:
                    case contractBeforePlanDateNotify:
                        Contract contract = gson.fromJson(contentJson, Contract.class);
                        titleStr = contract.getMsgInfo();
                        String constName = contract.getConstName();
                        contentStr = "合同主题：";

                        if (constName == null) {
                            value = "";
                        } else {
                            value = constName;
                        }
                        break;
                    case calendar:
                        Schedlue schedlue = gson.fromJson(contentJson, Schedlue.class);
                        String flag = schedlue.getFlag();

                        // An immediate calendar notice shows its own title and message with no
                        // value. Any other flag, or none, shows a fixed reminder title with the
                        // schedule title as the value.
                        if (flag != null && flag.equals("immediate")) {
                            titleStr = schedlue.getTitle();
                            contentStr = schedlue.getMsgContent();

                        } else {
                            titleStr = "请及时处理待办事项";
                            String calendarName = schedlue.getTitle();
                            contentStr = "日程名称：";

                            if (calendarName == null) {
                                value = "";
                            } else {
                                value = calendarName;
                            }
                        }

                        break;
                    case near_customer:
                        Customer customer = gson.fromJson(contentJson, Customer.class);

                        // The title embeds the nearby customer count from the parsed Customer, and
                        // the value shows its location address.
                        titleStr = "您附近还有" + customer.getNum() + "家客户可拜访";

                        String positionName = customer.getLocationAddress();
                        contentStr = "当前位置：";

                        if (positionName == null) {
                            value = "";
                        } else {
                            value = positionName;
                        }
                        break;
                    case feedback:
                        // Feedback reuses the Contract model only for its message, shown as the
                        // title, with empty content and value.
                        titleStr = gson.fromJson(contentJson, Contract.class).getMsg();
                        break;
                    case mmkt:
                        MicroMarketing microMarketing = gson.fromJson(contentJson, MicroMarketing.class);
                        // The title is the text returned by getMsgphone, and the value is the
                        // marketing document name.
                        titleStr = microMarketing.getMsgphone();
                        String docName = microMarketing.getDocName();
                        contentStr = "微营销名称: ";

                        if (docName == null) {
                            value = "";
                        } else {
                            value = docName;
                        }
                        break;
                }

                // The sender name fills the title's format placeholder, and the first
                // fromName.length() characters are coloured dark blue, which covers the name only
                // when the format string begins with it. With a 4 character name, characters 0 to
                // 3 are coloured. A null sender name throws at length(), and the row stays
                // cleared.
                if (alter != null) {
                    String fromName = alter.getFromName();
                    SpannableString styledTitle = new SpannableString(String.format(titleStr.toString(), fromName));

                    SpanUtil.setTextColor(styledTitle, 0, fromName.length(), context.getResources().getColor(R.color.dark_blue));
                    titleStr = styledTitle;

                }

                title.setText(titleStr);
                if (content != null) {
                    content.setText(contentStr);
                }
                if (tvValue != null) {
                    tvValue.setText(value);
                }
            } catch (Exception e) {
                logger.error(Utils.getStackTrace(e));
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void setWorkreportTipsItem(View contentView, int position, HorizontalScrollView hSView) {
        // Tips rows in a work report list are drawn by handleWorkreportTipsView, which finds its
        // views through hSView.
        handleWorkreportTipsView(contentView, position, hSView);
    }
}
