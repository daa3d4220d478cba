package com.elvania.crm.activity.im;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.im.CustomNotificationAdapter;
import com.elvania.crm.adapter.im.DynamicNotificationAdapter;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.widget.swipeLayout.SweepeViewAdapter;
import com.isales.saas.crm.R;
import com.netease.helper.CustomNotificationDaoImpl;
import com.netease.helper.CustomNotificationManager;
import com.netease.helper.IMManager;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.notification.CustomNotification;

import java.util.ArrayList;
import java.util.List;

/**
 * The notifications of one module: a swipe list (mail rows can be deleted), or for the work
 * dynamics the "related to me" feed. Opening it marks them read; a tap opens what a row points to.
 */
public class CustomNotificationActivity extends CommonActivity
        implements SweepeViewAdapter.ItemClickListener<CustomNotification>, AdapterView.OnItemClickListener {

    private static final String EXTRA_TYPES = "types";

    private ListView listView;
    private DynamicNotificationAdapter dynamicAdapter;

    public static void create(Activity activity, List<CustomNotification.Type> types, CustomNotification alert) {
        Intent intent = new Intent(activity, CustomNotificationActivity.class);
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
        String key = types.get(0).name();
        if (key.startsWith("alter")) {
            types = IMManager.typesOf("alter");
        }
        setTvLeft(R.string.back, 0);
        topbarTitle.setText(IMManager.getContactName(key.startsWith("alter") ? "alter" : key.startsWith("contract")
                ? "contract" : key, SessionTypeEnum.System));

        List<CustomNotification> items = CustomNotificationDaoImpl.getInstance().queryByTypes(DataUtils.getUserId(), types);
        if (key.startsWith("alter")) {
            dynamicAdapter = new DynamicNotificationAdapter(this, items);
            listView.setAdapter(dynamicAdapter);
            listView.setOnItemClickListener(this);
        } else {
            CustomNotificationManager.getInstance().filterEmail(items);
            listView.setAdapter(new CustomNotificationAdapter(types.get(0), this, items, this));
        }
        ArrayList<String> names = new ArrayList<String>();
        names.add(key);
        IMManager.readNotification(names);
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
        CustomNotificationManager.getInstance().forwardTarget(this, dynamicAdapter.getItem(position));
    }
}
