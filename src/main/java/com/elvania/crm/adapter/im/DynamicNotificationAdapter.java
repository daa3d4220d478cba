/*
 * Shows CRM notifications as rows with an icon, a headline and a created time, and keeps them
 * sorted newest first. The constructor and every notifyDataSetChanged call sort the list with
 * SystemAlertComparator, so items that addAndShowItems puts at the front still end up in time
 * order. getView parses each notification's JSON content into a type-specific object chosen by the
 * notification type. A chain of null checks on those objects then picks how the headline text is
 * built. Rows are recycled through a ViewHolder stored as each inflated view's tag.
 */
package com.elvania.crm.adapter.im;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;
import com.netease.helper.CustomNotificationManager;
import com.netease.notification.Alter;
import com.netease.notification.Contacter;
import com.netease.notification.Contract;
import com.netease.notification.CustomNotification;
import com.netease.notification.CustomerPool;
import com.netease.notification.Email;
import com.netease.notification.Examine;
import com.netease.notification.Leads;
import com.netease.notification.Opportunity;
import com.netease.notification.Scheduled;
import com.netease.notification.WorkReport;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.elvania.crm.data.model.customer.saas.Customer;
import com.elvania.crm.data.model.schedule.Schedlue;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.EmojiUtils;
import com.elvania.crm.util.SpanUtil;
import com.elvania.crm.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 通知消息数据适配器
 * 
 */
public class DynamicNotificationAdapter extends BaseAdapter {
    private final Logger logger = LoggerFactory.getLogger(DynamicNotificationAdapter.class);
    private Context context;
    /**
     * The constructor replaces this with its argument, which may be null. The list methods check
     * for null before use. getView does not, but with a null list getCount is 0, so no rows are
     * requested.
     */
    private List<CustomNotification> items = new ArrayList<CustomNotification>();
    /**
     * Built once and reused for every row's parse.
     */
    private final Gson gson;

    /**
     * Keeps the caller's list reference itself and sorts it in place, so the caller sees the new
     * order. A notification with a null created time makes the sort throw.
     */
    public DynamicNotificationAdapter(Context context, List<CustomNotification> alerts) {
        this.context = context;
        this.items = alerts;
        if (items != null) {
            Collections.sort(items, new SystemAlertComparator());
        }
        gson = new GsonBuilder().disableHtmlEscaping().create();
    }

    /**
     * Returns the live list. Changes made through it are neither re-sorted nor shown until
     * notifyDataSetChanged is called.
     */
    public List<CustomNotification> getItems() {
        return items;
    }

    /**
     * The new items go to the front, but notifyDataSetChanged re-sorts the whole list by created
     * time, so only their times decide where they end up. A null argument changes nothing and
     * triggers no refresh, though a null backing list is still replaced by an empty one.
     */
    public void addAndShowItems(List<CustomNotification> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        if (items != null) {
            this.items.addAll(0, items);
            notifyDataSetChanged();
        }
    }

    /**
     * The position is one more than the list index, so position 1 removes the first notification.
     * Position 0 gives index -1, and the remove throws IndexOutOfBoundsException.
     */
    public void removeItemAtPosition(int position) {
        if (items != null) {
            this.items.remove(position - 1);
            notifyDataSetChanged();
        }
    }

    /**
     * Sorting before the base class notifies observers keeps every refresh in newest-first order,
     * including the ones from the add, remove and clear methods.
     */
    @Override
    public void notifyDataSetChanged() {
        if (items != null) {
            Collections.sort(items, new SystemAlertComparator());
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public CustomNotification getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Empties the same list object the caller passed in.
     */
    public void clearItems() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * The layout is inflated without a parent, so the row root's layout parameters are not
     * resolved against the list; the annotation silences the lint warning for that.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any failure while building a row is logged and the row view is returned with what was
        // set before it. That covers unparsable content, an empty email list, a null created time
        // or a null sender name.
        try {
            ViewHolder holder;
            // A new row stores its ViewHolder as the view tag and a recycled row reads it back, so
            // findViewById runs once per inflated view.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.im_system_alert_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CustomNotification item = items.get(position);

            if (item != null) {
                // A recycled row shows nothing of its earlier notification if this one fails below.
                holder.ivType.setBackgroundResource(0);
                holder.tvHeadline.setText(null);
                holder.tvTime.setText(null);
                Alter alter = null;
                Examine exam = null;
                Scheduled sc = null;
                WorkReport wr = null;
                CustomerPool cp = null;
                Contacter ct = null;
                Leads ld = null;
                Opportunity op = null;
                Contract contract = null;
                Schedlue schedule = null;
                Customer customer = null;
                String msg = null;
                // content is the JSON payload. Each case below parses it into one of the locals
                // above, and only that local is non-null afterwards.
                String content = item.getContent();
                Long createTime = item.getCreatedTime();
                // The type picks both the parse target and the icon. A type with no case leaves
                // the icon cleared and the headline empty, and only the time is shown.
                switch (item.getType()) {
                    // The five alter cases differ only in the format string kept in msg and in the
                    // icon; the headline is built from them after the switch.
                    case alter:
                        alter = NBSGsonInstrumentation.fromJson(gson, content, Alter.class);
                        msg = context.getString(R.string.im_system_alert_dynamic_at_me);
                        holder.ivType.setBackgroundResource(R.mipmap.icon_round_at_me);
                        break;
                    case alter_like:
                        alter = NBSGsonInstrumentation.fromJson(gson, content, Alter.class);
                        msg = context.getString(R.string.im_system_alert_dynamic_like);
                        holder.ivType.setBackgroundResource(R.mipmap.icon_round_like_me);
                        break;
                    case alter_reply:
                        alter = NBSGsonInstrumentation.fromJson(gson, content, Alter.class);
                        msg = context.getString(R.string.im_system_alert_dynamic_reply_me);
                        holder.ivType.setBackgroundResource(R.mipmap.icon_round_reply_me);
                        break;
                    case alter_comment:
                        alter = NBSGsonInstrumentation.fromJson(gson, content, Alter.class);
                        msg = context.getString(R.string.im_system_alert_dynamic_comment_me);
                        holder.ivType.setBackgroundResource(R.mipmap.icon_round_reply_to);
                        break;
                    case alter_dynamic:
                        alter = NBSGsonInstrumentation.fromJson(gson, content, Alter.class);
                        msg = context.getString(R.string.im_system_alert_dynamic_new);
                        holder.ivType.setBackgroundResource(R.mipmap.icon_round_my_concerned);
                        break;
                    case email:
                        List<Email> emails = NBSGsonInstrumentation.fromJson(gson, content, new TypeToken<List<Email>>() {
                        }.getType());

                        // The subject comes from the first email only, while the sender list and
                        // the count cover all of them.
                        Email newEMail = emails.get(0);
                        holder.ivType.setBackgroundResource(R.mipmap.icon_round_email);
                        // Senders are joined with 、. For two emails from A and B the headline
                        // reads A、B给您发了2封新邮件，主题是： followed by the first email's subject.
                        String name = "";
                        // 格式： 张三、张四、王五.....给您发了?封新邮件，主题是：XXXXXX
                        for (Email email : emails) {
                            if (name.length() > 0) {
                                name = name.concat("、");
                            }
                            if (!TextUtils.isEmpty(email.getSender())) {
                                name = name.concat(email.getSender());
                            }
                        }
                        msg = name.concat("给您发了").concat(String.valueOf(emails.size()));
                        msg = msg.concat("封新邮件，主题是：").concat(newEMail.getSubject());
                        // The headline is set here. No parsed object is kept for this type, so the
                        // null-check chain after the switch leaves it alone.
                        holder.tvHeadline.setText(msg);
                        break;
                    case examine:
                        exam = NBSGsonInstrumentation.fromJson(gson, content, Examine.class);
                        holder.ivType.setBackgroundResource(R.mipmap.shortcut_workflow);
                        break;
                    case scheduled:
                        sc = NBSGsonInstrumentation.fromJson(gson, content, Scheduled.class);
                        holder.ivType.setBackgroundResource(R.mipmap.shortcut_task);
                        break;
                    case workreport:
                        wr = NBSGsonInstrumentation.fromJson(gson, content, WorkReport.class);
                        holder.ivType.setBackgroundResource(R.mipmap.shortcut_work_report);
                        break;
                    case customer_pool:
                        cp = NBSGsonInstrumentation.fromJson(gson, content, CustomerPool.class);
                        holder.ivType.setBackgroundResource(R.mipmap.shortcut_customer);
                        break;
                    case contacter:
                        ct = NBSGsonInstrumentation.fromJson(gson, content, Contacter.class);
                        holder.ivType.setBackgroundResource(R.mipmap.shortcut_contact);
                        break;
                    case leads:
                        ld = NBSGsonInstrumentation.fromJson(gson, content, Leads.class);
                        holder.ivType.setBackgroundResource(R.mipmap.shortcut_trail);
                        break;
                    case opportunity:
                        op = NBSGsonInstrumentation.fromJson(gson, content, Opportunity.class);
                        holder.ivType.setBackgroundResource(R.mipmap.shortcut_opportunity);
                        break;
                    case contract:
                        contract = NBSGsonInstrumentation.fromJson(gson, content, Contract.class);
                        holder.ivType.setBackgroundResource(R.mipmap.shortcut_contracts);
                        break;
                    case calendar:
                        schedule = NBSGsonInstrumentation.fromJson(gson, content, Schedlue.class);
                        holder.ivType.setBackgroundResource(R.mipmap.shortcut_calendar);
                        break;
                    case near_customer:
                        customer = NBSGsonInstrumentation.fromJson(gson, content, Customer.class);
                        holder.ivType.setBackgroundResource(R.mipmap.shortcut_nearbycustomer);
                        break;
                    default:
                        break;
                }
                // Each branch matches one switch case, and at most one of these objects is
                // non-null, so at most one branch runs.
                if (alter != null) {
                    int size = (int) context.getResources().getDimension(R.dimen.emotion_size_small);
                    EmojiUtils.getExpressionString(alter.getTitle(), size);
                    String fromName = alter.getFromName();
                    // msg is a format string filled in with the sender name. The color span covers
                    // characters 0 up to the name's length in the formatted text.
                    SpannableString headline = new SpannableString(String.format(msg, fromName));
                    SpanUtil.setTextColor(headline, 0, fromName.length(), context.getResources().getColor(R.color.dark_blue));
                    holder.tvHeadline.setText(headline);
                } else if (exam != null) {
                    holder.tvHeadline.setText(exam.getMsg());
                } else if (sc != null) {
                    // Scheduled and work report headlines come from CustomNotificationManager
                    // instead of a message field.
                    holder.tvHeadline.setText(CustomNotificationManager.getInstance().getScheduledTitle(sc));
                } else if (wr != null) {// 工作报告
                    holder.tvHeadline.setText(CustomNotificationManager.getInstance().getWorkReportTitle(wr));
                } else if (cp != null) {// 客户信息
                    holder.tvHeadline.setText(cp.getMsg());
                } else if (ct != null) {
                    holder.tvHeadline.setText(ct.getMsg());
                } else if (ld != null) {
                    holder.tvHeadline.setText(ld.getMsg());
                } else if (op != null) {
                    holder.tvHeadline.setText(op.getMsg());
                } else if (contract != null) {
                    holder.tvHeadline.setText(contract.getMsg());
                } else if (schedule != null) {
                    // 格式：您有1个待处理日程，处理时间：yyyy-MM-dd HH:mm:ss，日程内容XXXXXXXXX
                    StringBuilder cleanMsg = new StringBuilder();
                    cleanMsg.append("您有1个待处理日程，处理时间：");
                    // The start time is read as epoch milliseconds and formatted to the second.
                    String formatStartTime = DateUtils.getDateString(new Date(schedule.getStartTime()), "yyyy-MM-dd HH:mm:ss");
                    cleanMsg.append(formatStartTime);
                    cleanMsg.append("，日程内容");
                    cleanMsg.append(schedule.getTitle());
                    holder.tvHeadline.setText(cleanMsg.toString());
                } else if (customer != null) {
                    StringBuilder cleanMsg = new StringBuilder();
                    cleanMsg.append("您附近还有");
                    // The count sits between the fixed phrases. For example, 3 gives
                    // 您附近还有3家客户可拜访，请查看。
                    cleanMsg.append(customer.getNum());
                    cleanMsg.append("家客户可拜访，请查看。");
                    holder.tvHeadline.setText(cleanMsg.toString());
                }

                // The created time is unboxed here, so a null value throws and the row's time
                // stays empty.
                holder.tvTime.setText(DateUtils.getDateTimeString(new Date(createTime)));
            }
        } catch (Exception e) {
            // The stack trace is logged as one string from Utils.getStackTrace, and the exception
            // goes no further, so the other rows still draw.
            logger.error(Utils.getStackTrace(e));
        }
        return convertView;
    }

    /**
     * Holds the three row views, which are looked up once per inflated row.
     */
    final class ViewHolder {
        final ImageView ivType;
        final TextView tvTime;
        final TextView tvHeadline;

        public ViewHolder(View root) {
            ivType = (ImageView) root.findViewById(R.id.iv_type);
            tvTime = (TextView) root.findViewById(R.id.tv_time);
            tvHeadline = (TextView) root.findViewById(R.id.tv_headline);
        }
    }

    /**
     * Sorts by created time, descending, because rhs is compared to lhs: a notification at time
     * 200 comes before one at 100. A null created time on either side throws NullPointerException,
     * and neither the constructor nor notifyDataSetChanged catches it.
     */
    class SystemAlertComparator implements Comparator<CustomNotification> {

        @Override
        public int compare(CustomNotification lhs, CustomNotification rhs) {
            return rhs.getCreatedTime().compareTo(lhs.getCreatedTime());
        }

    }
}
