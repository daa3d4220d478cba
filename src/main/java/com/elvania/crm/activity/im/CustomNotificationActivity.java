/*
 * create packs the notification types into the intent. findView maps the first type to a system
 * key and reloads that key's full type list. It then queries the stored notifications for the
 * current user, picks one of two adapters by key, and marks the key read. Each onResume on the
 * mail or work-report key builds a comma-separated id list from the rows' JSON content and asks
 * the server for their read states. Taps on either list go to
 * CustomNotificationManager.forwardTarget.
 */
package com.elvania.crm.activity.im;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.im.CustomNotificationAdapter;
import com.elvania.crm.adapter.im.DynamicNotificationAdapter;
import com.elvania.crm.data.model.mail.MailReadStatus;
import com.elvania.crm.data.model.workreport.WorkReportStatus;
import com.elvania.crm.retrofit.callback.ToastRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.widget.swipeLayout.SweepeViewAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;
import com.netease.helper.CustomNotificationDaoImpl;
import com.netease.helper.CustomNotificationManager;
import com.netease.helper.IMManager;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.notification.CustomNotification;
import com.netease.notification.Email;
import com.netease.notification.WorkReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The notifications of one module: a swipe list (mail rows can be deleted), or for the work
 * dynamics the "related to me" feed. Opening it marks them read; a tap opens what a row points to.
 * The server tells which of the listed mails and reports are still unread.
 */
public class CustomNotificationActivity extends CommonActivity
        implements SweepeViewAdapter.ItemClickListener<CustomNotification>, AdapterView.OnItemClickListener {

    /**
     * Intent key for the types, carried as a serializable ArrayList.
     */
    private static final String EXTRA_TYPES = "types";

    /**
     * One Gson instance is reused for parsing every row's content.
     */
    private final Gson gson = new Gson();
    private ListView listView;
    /**
     * Only one of the two adapters is created, chosen by key in findView, and the other stays
     * null.
     */
    private DynamicNotificationAdapter dynamicAdapter;
    private CustomNotificationAdapter adapter;
    /** The System row listed: its types' notifications are shown. */
    private String key;

    public static void create(Activity activity, List<CustomNotification.Type> types, CustomNotification alert) {
        Intent intent = new Intent(activity, CustomNotificationActivity.class);
        // The types are copied into an ArrayList so they can go into the intent as a Serializable.
        intent.putExtra(EXTRA_TYPES, new ArrayList<CustomNotification.Type>(types));
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.im_custom_notification;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void findView() {
        super.findView();
        listView = (ListView) findViewById(R.id.notification_list);
        List<CustomNotification.Type> types = (List<CustomNotification.Type>) getIntent().getSerializableExtra(EXTRA_TYPES);
        // Only the first passed type chooses the key, and the list is then replaced by the types
        // IMManager gives for that key.
        key = IMManager.systemKey(types.get(0));
        types = IMManager.typesOf(key);
        setTvLeft(R.string.back, 0);
        topbarTitle.setText(IMManager.getContactName(key, SessionTypeEnum.System));

        List<CustomNotification> items = CustomNotificationDaoImpl.getInstance().queryByTypes(DataUtils.getUserId(), types);
        // The "alter" key gets the dynamic feed with plain ListView item clicks. Every other key
        // gets the swipe adapter, with this activity as its item listener.
        if (key.equals("alter")) {
            dynamicAdapter = new DynamicNotificationAdapter(this, items);
            listView.setAdapter(dynamicAdapter);
            listView.setOnItemClickListener(this);
        } else {
            CustomNotificationManager.getInstance().filterEmail(items);
            adapter = new CustomNotificationAdapter(types.get(0), this, items, this);
            listView.setAdapter(adapter);
        }
        ArrayList<String> names = new ArrayList<String>();
        names.add(key);
        // Runs on each opening, so the key counts as read once its list has been shown.
        IMManager.readNotification(names);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs every time the page comes back, for example after a forwarded target
        // closes, so the read states are refreshed then. Only these two keys ask, and both use the
        // swipe adapter.
        if (key.equals("email") || key.equals("workreport")) {
            loadReadStates(key.equals("email"));
        }
    }

    /** The read state of the listed mails, or of the listed reports, for the rows' unread spots. */
    private void loadReadStates(final boolean mail) {
        StringBuilder ids = new StringBuilder();
        for (CustomNotification item : adapter.getItems()) {
            // Mail content is parsed as an Email array and the first entry's dataId is used, while
            // a report is parsed as one WorkReport and its id is used. Ids 12 and 15 give "12,15",
            // since only the first id gets no comma.
            ids.append(ids.length() == 0 ? "" : ",").append(mail ? gson.fromJson(item.getContent(), Email[].class)[0].getDataId()
                    : gson.fromJson(item.getContent(), WorkReport.class).getId());
        }
        // With no rows, no request is made.
        if (ids.length() == 0) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        // The same id list goes under a different name: dataIds for mail, ids for reports.
        params.put(mail ? "dataIds" : "ids", ids.toString());
        if (mail) {
            HttpRequestProxy.getInstance().request(new TypeToken<List<MailReadStatus>>() {}.getType(), R.string.act_mail_read_status,
                    params, new ToastRequestCallback<List<MailReadStatus>>() {
                        @Override
                        public void success(List<MailReadStatus> result) {
                            adapter.addStatus(result);
                        }
                    });
        } else {
            HttpRequestProxy.getInstance().request(new TypeToken<List<WorkReportStatus>>() {}.getType(), R.string.act_work_report_status,
                    params, new ToastRequestCallback<List<WorkReportStatus>>() {
                        @Override
                        public void success(List<WorkReportStatus> result) {
                            adapter.setItems(result);
                        }
                    });
        }
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    public void onItemClick(View contentView, CustomNotification data, int position) {
        CustomNotificationManager.getInstance().forwardTarget(this, data);
    }

    @Override
    public void onItemLongClick(View contentView, CustomNotification data, int position) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Feed rows are looked up by position in the dynamic adapter, which only exists on the
        // "alter" key that set this listener.
        CustomNotificationManager.getInstance().forwardTarget(this, dynamicAdapter.getItem(position));
    }
}
