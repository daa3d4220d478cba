/*
 * Drives the recent-conversations list. Each row shows a contact's avatar, name, last-message
 * time, message preview, unread badge and send status, and a swipe reveals actions to pin or
 * delete the conversation. Items are sorted newest first and then split so pinned conversations
 * come before the rest, both when the list is set and after a pin toggle. Pin and delete marks are
 * kept as booleans in the application preferences, under keys built from the logged-in user id,
 * the contact id and the mark type. Tapping a row opens either the chat or the system notification
 * screen, and dragging the unread badge clears that conversation's unread count.
 */
package com.elvania.crm.adapter.im;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import code.qiao.com.tipsview.TipsView;

import com.isales.saas.crm.R;
import com.netease.helper.CustomNotificationManager;
import com.netease.helper.IMManager;
import com.netease.helper.MessageHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.notification.CustomNotification;
import com.netease.notification.MessageViewer;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.SearchActivity;
import com.elvania.crm.activity.im.CustomNotificationActivity;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.dao.EmployeeDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.EmojiUtils;
import com.elvania.crm.util.ImageUtil;
import com.elvania.crm.util.UserIconUtil;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class HistoryAdapter extends SwipeLayoutAdapter<RecentContact> {

    /**
     * 上下文
     */
    private Activity activity;

    /**
     * Pixel size used when turning emoji codes in the message preview into image spans.
     */
    private int emotionSize = (int) MainApplication.getInstance().getResources().getDimension(R.dimen.emotion_size_small);

    /**
     * A null list becomes empty; otherwise it is sorted newest first, in place in the caller's
     * list, and pinned items are moved to the front.
     */
    public void setItems(List<RecentContact> items) {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            Collections.sort(items, new RecentContactComparator());
        }
        this.items = topFilter(items);
    }

    /**
     * Builds a new list of pinned items followed by unpinned ones, each group keeping its incoming
     * order. Example: A (time 100, pinned), B (300) and C (200, pinned) sort to B, C, A and then
     * come out as C, A, B.
     */
    private List<RecentContact> topFilter(List<RecentContact> items) {
        List<RecentContact> topItems = new ArrayList<>();
        List<RecentContact> bottomItems = new ArrayList<>();
        for (RecentContact item : items) {
            if (getValue(item.getContactId(), Type.TOP)) {
                topItems.add(item);
            } else {
                bottomItems.add(item);
            }
        }
        topItems.addAll(bottomItems);
        return topItems;
    }

    /**
     * 最近会话列表
     */
    private List<RecentContact> items;

    public List<RecentContact> getItems() {
        return items;
    }

    public HistoryAdapter(List<RecentContact> items, Activity activity) {
        // The base adapter receives the row layout, the swipe action layout and the screen width.
        super(activity, R.layout.im_recent_conversation_item, R.layout.customer_list_action, DisplayUtil.getWindowWidth());
        this.activity = activity;
        setItems(items);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public RecentContact getItem(int index) {
        // Returns null for an index past the end instead of throwing.
        return (items != null && items.size() > index) ? items.get(index) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void setContentView(View realContentView, int position, HorizontalScrollView hsv) {
        // A fresh holder is built on every bind, so nothing is read from the view's tag.
        ViewHolder holder = new ViewHolder(realContentView);
        RecentContact item = items.get(position);
        if (item != null) {
            String contactName = IMManager.getContactName(item.getContactId(), item.getSessionType());
            holder.conversationName.setText(contactName);
            switch (item.getSessionType()) {
            // System sessions use a notification type name as their contact id. valueOf maps it to
            // the type whose icon resource is loaded, with the group icon as placeholder and
            // fallback.
            case System:
                int res = CustomNotificationManager.getInstance()
                        .getCustomNotificationRes(CustomNotification.Type.valueOf(item.getContactId()));
                ImageUtil.loadImage("drawable://" + res, holder.ivHeader, 12, R.mipmap.icon_im_group, R.mipmap.icon_im_group,
                        R.mipmap.icon_im_group, null);
                break;
            case Team:
                ImageUtil.loadImage("drawable://" + R.mipmap.icon_im_group, holder.ivHeader, 12, R.mipmap.icon_im_group, R.mipmap.icon_im_group,
                        R.mipmap.icon_im_group, null);
                break;
            case P2P:
                // Single chats show the employee's avatar, or the default head when the contact
                // has no local record.
                Employee employee = EmployeeDaoImpl.getInstance().getEmployee(item.getContactId());
                if (employee != null) {
                    UserIconUtil.displayUserIcon(employee.getId(), holder.ivHeader, true);
                } else {
                    holder.ivHeader.setImageResource(R.mipmap.default_head);
                }
                break;
            default:
                break;
            }

            holder.conversationDate.setText(DateUtils.dateToString(new Date(item.getTime()), DateUtils.Type.conversation));
            int unreadCount = item.getUnreadCount();
            if (unreadCount > 0) {
                String count = DataUtils.displayUnreadCount(unreadCount);
                holder.conversationUnReadNum.setVisibility(View.VISIBLE);
                holder.conversationUnReadNum.setText(count);
            } else {
                // INVISIBLE keeps the badge's space, so the row layout does not shift.
                holder.conversationUnReadNum.setVisibility(View.INVISIBLE);
            }
            // The preview is set only when a displayable message is found for the contact.
            MessageViewer message = MessageHelper.filtCrmMessage(item);
            if (message != null) {
                SpannableString sContent = EmojiUtils.getExpressionString(message.getDisplayContent(), this.emotionSize);
                holder.conversationSignature.setText(sContent);
            }
            MsgStatusEnum msgStatus = item.getMsgStatus();
            switch (msgStatus) {
            case fail:
                holder.ivMsgStatus.setVisibility(View.VISIBLE);
                holder.ivMsgStatus.setImageResource(R.mipmap.msg_status_sendfailed);
                break;
            case sending:
                holder.ivMsgStatus.setVisibility(View.VISIBLE);
                holder.ivMsgStatus.setImageResource(R.mipmap.msg_status_sendding);
                break;
            default:
                holder.ivMsgStatus.setVisibility(View.GONE);
                break;
            }
            // The contact name resolved above travels with the click, so the chat screen can show
            // it without resolving it again.
            realContentView.setOnClickListener(new OnItemClickListener(item, contactName));
            // Pinned rows get a distinct background so they stand apart from the rest.
            if (getValue(getItem(position).getContactId(), Type.TOP)) {
                realContentView.setBackgroundResource(R.drawable.bg_list_top);
            } else {
                realContentView.setBackgroundResource(R.drawable.bg_list_active);
            }
            // Dragging the badge away triggers the listener's completion, which clears the unread
            // count.
            TipsView.create(activity).attach(holder.conversationUnReadNum, new OnUnreadCountDragListener(item));
        }
    }

    public final class ViewHolder {
        /** 头像 */
        public ImageView ivHeader;

        /** 名字 */
        public TextView conversationName;

        public Long empId;

        public TextView conversationDate;

        public TextView conversationUnReadNum;

        public TextView conversationSignature;

        public ImageView ivMsgStatus;

        public ViewHolder(View convertView) {
            this.conversationName = (TextView) convertView.findViewById(R.id.conversation_name);
            this.conversationDate = (TextView) convertView.findViewById(R.id.conversation_date);
            this.ivHeader = (ImageView) convertView.findViewById(R.id.conversation_image);
            this.conversationUnReadNum = (TextView) convertView.findViewById(R.id.conversation_unread_number);
            this.conversationSignature = (TextView) convertView.findViewById(R.id.conversation_signature);
            this.ivMsgStatus = (ImageView) convertView.findViewById(R.id.iv_msg_status);
        }
    }

    /**
     * Clears unread state once the badge drag finishes; start and cancel do nothing.
     */
    class OnUnreadCountDragListener implements TipsView.DragListener {

        private RecentContact item;

        public OnUnreadCountDragListener(RecentContact item) {
            this.item = item;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onComplete() {
            switch (item.getSessionType()) {
            case Team:
            case P2P:
                // Team and single chats clear their count through the message service.
                NIMClient.getService(MsgService.class).clearUnreadCount(item.getContactId(), item.getSessionType());
                break;
            case System:
                // System sessions are marked read through the notification helper, which takes a
                // list of contact ids.
                ArrayList<String> notifications = new ArrayList<>();
                notifications.add(item.getContactId());
                IMManager.readNotification(notifications);
                break;
            default:
                break;
            }
        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * Orders newest first by comparing rhs to lhs. Example: lhs at 100 and rhs at 200 give a
     * positive result, so lhs is placed after rhs.
     */
    class RecentContactComparator implements Comparator<RecentContact> {

        @Override
        public int compare(RecentContact lhs, RecentContact rhs) {
            return Long.valueOf(rhs.getTime()).compareTo(lhs.getTime());
        }

    }

    private class OnItemClickListener implements android.view.View.OnClickListener {

        private RecentContact item;

        private String contactName;

        public OnItemClickListener(RecentContact item, String contactName) {
            this.item = item;
            this.contactName = contactName;
        }

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            switch (item.getSessionType()) {
            case System:
                // 系统消息
                Map<String, Object> map = item.getExtension();
                CustomNotification alert = null;
                if (map != null) {
                    alert = (CustomNotification) map.get("alert");
                }
                // Work-report and scheduled notifications each log their own analytics event
                // before the screen opens.
                if (CustomNotification.Type.workreport.equals(CustomNotification.Type.valueOf(item.getContactId()))) {
                    MobclickAgent.onEvent(activity, "e_Work_report_message");
                } else if (CustomNotification.Type.scheduled.equals(CustomNotification.Type.valueOf(item.getContactId()))) {
                    MobclickAgent.onEvent(activity, "e_Task_message");
                }
                List<CustomNotification.Type> types = new ArrayList<>();
                // Any contact id starting with "contract" opens one screen covering all five
                // contract notification types together.
                if (item.getContactId().startsWith("contract")) {
                    types.add(CustomNotification.Type.contract);
                    types.add(CustomNotification.Type.contractBeforeEnddateNotify);
                    types.add(CustomNotification.Type.contractBeforePlanDateNotify);
                    types.add(CustomNotification.Type.contractRemitNotify);
                    types.add(CustomNotification.Type.contractEnddateMoneyNotify);
                } else {
                    types.add(CustomNotification.Type.valueOf(item.getContactId()));
                }
                CustomNotificationActivity.create(activity, types, alert);
                break;
            default:
                // 群聊、单聊
                MobclickAgent.onEvent(activity, "e_Chat_message");
                IMManager.toChat(activity, item.getContactId(), contactName, item.getSessionType(), item.getUnreadCount());
                break;
            }
            // When the list is shown inside the search screen, that screen is closed after
            // navigating.
            if (activity instanceof SearchActivity) {
                activity.finish();
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    }

    /**
     * Toggles the pin mark of the conversation at the bound position, then re-sorts and
     * re-partitions the list so the row moves to or from the top.
     */
    class MoveToTopListener implements View.OnClickListener {

        private int position;

        public MoveToTopListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // The position was captured when the action view was bound, so the item is read from
            // the list as it stands at tap time.
            RecentContact item = getItem(position);
            setValue(item.getContactId(), Type.TOP, !getValue(item.getContactId(), Type.TOP));
            Collections.sort(items, new RecentContactComparator());
            items = topFilter(items);
            notifyDataSetChanged();
            NBSEventTraceEngine.onClickEventExit();
        }
    }

    /**
     * Deletes the conversation at the bound position both from the SDK's recent contacts and from
     * this list.
     */
    class DeleteListener implements View.OnClickListener {

        private int position;

        public DeleteListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            RecentContact item = getItem(position);
            NIMClient.getService(MsgService.class).deleteRecentContact(item);
            // Clearing the pin mark keeps a later conversation with the same contact from coming
            // back pinned.
            setValue(item.getContactId(), Type.TOP, false);
            items.remove(item);
            notifyDataSetChanged();
            switch (item.getSessionType()) {
            case System:
                // System sessions also get a DELETE mark, stored under the same key scheme.
                setValue(item.getContactId(), Type.DELETE, true);
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    }

    /**
     * 会话标记类型（删除、置顶）
     * 
     */
    public enum Type {
        DELETE, TOP
    }

    /**
     * Keys join the user id, the contact id and the mark name, so marks are kept apart for each
     * logged-in user. Example: user 42, contact "abc" and TOP give "42abcTOP".
     */
    public static String getKey(String id, Type type) {
        return String.valueOf(DataUtils.getUserId()).concat(id).concat(type.name());
    }

    /**
     * Reads the stored mark for this contact and type from the application preferences.
     */
    public static boolean getValue(String id, Type type) {
        return MainApplication.getInstance().getPreferces().getBoolean(getKey(id, type));
    }

    /**
     * Writes to the same preference store and key that getValue reads.
     */
    public static void setValue(String id, Type type, boolean value) {
        MainApplication.getInstance().getPreferces().putBoolean(getKey(id, type), value);
    }

    @Override
    public void setActionView(View actionView, int position, HorizontalScrollView hsv) {
        TextView action0 = (TextView) actionView.findViewById(R.id.action_0);
        TextView action1 = (TextView) actionView.findViewById(R.id.action_1);
        action0.setBackgroundResource(R.color.space_line_color);
        action1.setBackgroundColor(Color.parseColor("#ff5353"));
        action0.setOnClickListener(new MoveToTopListener(position));
        action1.setOnClickListener(new DeleteListener(position));
        if (getValue(getItem(position).getContactId(), Type.TOP)) {
            action0.setText("取消置顶");
        } else {
            action0.setText("置顶");
        }
        action1.setText("删除");
    }

    /**
     * 得到下一个未读数据的位置
     * 
     * @param lastUnreadPosition
     *            上次未读数据的位置
     * @return 下一个未读数据的位置，之后没有未读数据时为-1
     */
    public int getNextUnreadPosition(int lastUnreadPosition) {
        // Example: with unread items at 1 and 5, a last position of 2 gives 5. With a last
        // position of 5 nothing follows, so the unchanged value turns into -1. Passing -1 starts
        // the search at index 0.
        int nextUnreadPosition = lastUnreadPosition;
        // With no list at all, the input comes back unchanged rather than as -1.
        if (items != null) {
            int size = items.size();
            for (int i = 0; i < size; i++) {
                if (i > lastUnreadPosition) {
                    RecentContact item = getItem(i);
                    if (item.getUnreadCount() > 0) {
                        nextUnreadPosition = i;
                        break;
                    }
                }
            }
            if (nextUnreadPosition == lastUnreadPosition) {
                nextUnreadPosition = -1;
            }
        }
        return nextUnreadPosition;
    }

}
