/*
 * Checks first that the tenant's service has not ended, and if it has, hands over to StartActivity
 * and builds nothing. Otherwise it builds the tabs, binds them to the pager and the tab bar, and
 * starts the background camera check, the update check, the task reminder sync and possibly the
 * base-data service. Then it handles the notification extras of the launch intent. A later intent
 * that reaches the running screen goes through the same check and handling in onNewIntent.
 */
package com.elvania.crm.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.elvania.crm.activity.im.CustomNotificationActivity;
import com.elvania.crm.activity.login.LoginPreCheckListener;
import com.elvania.crm.activity.task.TaskDetailActivity;
import com.elvania.crm.activity.task.TaskReminder;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.task.ScheduleTask;
import com.elvania.crm.fragment.CommonFragment;
import com.elvania.crm.fragment.SalesFragment;
import com.elvania.crm.fragment.MessageFragment;
import com.elvania.crm.fragment.UserFragment;
import com.elvania.crm.fragment.WorkFragment;
import com.elvania.crm.logic.packageversion.PackageUpdateModule;
import com.elvania.crm.service.BaseDataUpdateService;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.widget.TabPager;
import com.isales.saas.crm.R;
import com.netease.notification.CustomNotification;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * The main screen: a pager of the tab fragments with a tab bar built from each tab's title and
 * icon. Notification taps open it with the extras notifyType, task and module: a status-bar tap on a
 * system notification (module: its types) shows the message tab and the module's notifications; a
 * task reminder's (notifyType task) opens the task. The company's address book loads once a login.
 */
public class MainPagerIndicatorActivity extends CommonNoTopBarActivity {

    /**
     * The order of this list is the page order. openNotifications searches it for the message tab.
     */
    private final List<CommonFragment> tabs = new ArrayList<CommonFragment>();
    ViewPager viewPager;

    @Override
    protected int getLayoutResID() {
        return R.layout.main_pager;
    }

    @Override
    protected void findView() {
        // Returning here leaves viewPager null and tabs empty. Nothing below may run in that case.
        if (serviceOver()) {
            return;
        }
        viewPager = (ViewPager) findViewById(R.id.main_viewpager);
        tabs.add(new WorkFragment());
        tabs.add(new UserFragment());
        tabs.add(new MessageFragment());
        tabs.add(new SalesFragment());
        TabPager.bind(this, viewPager, (LinearLayout) findViewById(R.id.main_tab_bar), tabs);
        // Runs CameraAvailableFunc once on the io scheduler so it stays off the main thread. The
        // result is not used.
        Observable.just(null).map(new CameraAvailableFunc(this)).subscribeOn(Schedulers.io()).subscribe();
        new PackageUpdateModule(this, new PackageUpdateModule.OnUpdateDialogListener() {
            @Override
            public void onUpdate() {
            }

            @Override
            public void onExitUpdate(boolean isContinue) {
                // Choosing not to continue from the update dialog closes every activity the
                // application tracks.
                if (!isContinue) {
                    MainApplication.getInstance().removeAllActivities();
                }
            }
        }).packageUpdate();
        TaskReminder.sync(this);
        // The service starts only when the preference flag is false and the service reports it has
        // not started, so a repeat launch does not start it twice.
        if (!preferces.getBoolean("is_getbasedate_info") && !BaseDataUpdateService.isStarted()) {
            startService(new Intent(this, BaseDataUpdateService.class));
        }
        openNotifications(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The service period is checked again, because it may have ended while the screen stayed
        // open.
        if (!serviceOver()) {
            openNotifications(intent);
        }
    }

    /** An ended service period or trial keeps the pager shut: StartActivity shows the blocking dialog. */
    private boolean serviceOver() {
        if (!LoginPreCheckListener.isOver(preferces.getTenant())) {
            return false;
        }
        startActivity(new Intent(this, StartActivity.class));
        finish();
        return true;
    }

    @SuppressWarnings("unchecked")
    private void openNotifications(Intent intent) {
        List<CustomNotification.Type> types = (List<CustomNotification.Type>) intent.getSerializableExtra("module");
        if (types != null) {
            // There is no break, so the last MessageFragment found wins. With the current tabs it
            // is page 2.
            for (int i = 0; i < tabs.size(); i++) {
                if (tabs.get(i) instanceof MessageFragment) {
                    viewPager.setCurrentItem(i);
                }
            }
            CustomNotificationActivity.create(this, types, null);
        }
        // A missing extra reads as 0. For a task reminder, the notification is cancelled using the
        // task id as an int, the same id is passed on as "id", and the task detail screen opens.
        if (intent.getIntExtra("notifyType", 0) == Common.NotifyType.task.getValue()) {
            ScheduleTask task = (ScheduleTask) intent.getSerializableExtra("task");
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(task.getId().intValue());
            startActivity(new Intent(this, TaskDetailActivity.class).putExtra("id", task.getId()));
        }
    }
}
