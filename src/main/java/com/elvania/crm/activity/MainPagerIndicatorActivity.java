package com.elvania.crm.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.elvania.crm.activity.im.CustomNotificationActivity;
import com.elvania.crm.fragment.CommonFragment;
import com.elvania.crm.fragment.MessageFragment;
import com.elvania.crm.fragment.WorkFragment;
import com.elvania.crm.widget.TabPager;
import com.isales.saas.crm.R;
import com.netease.notification.CustomNotification;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: a pager of the tab fragments with a tab bar built from each tab's title and
 * icon. Notification taps open it with the extras notifyType, task and module: a status-bar tap on a
 * system notification (module: its types) shows the message tab and the module's notifications.
 */
public class MainPagerIndicatorActivity extends CommonNoTopBarActivity {

    private final List<CommonFragment> tabs = new ArrayList<CommonFragment>();
    ViewPager viewPager;

    @Override
    protected int getLayoutResID() {
        return R.layout.main_pager;
    }

    @Override
    protected void findView() {
        viewPager = (ViewPager) findViewById(R.id.main_viewpager);
        tabs.add(new WorkFragment());
        tabs.add(new MessageFragment());
        TabPager.bind(this, viewPager, (LinearLayout) findViewById(R.id.main_tab_bar), tabs);
        openNotifications(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openNotifications(intent);
    }

    @SuppressWarnings("unchecked")
    private void openNotifications(Intent intent) {
        List<CustomNotification.Type> types = (List<CustomNotification.Type>) intent.getSerializableExtra("module");
        if (types != null) {
            viewPager.setCurrentItem(tabs.size() - 1);
            CustomNotificationActivity.create(this, types, null);
        }
    }
}
