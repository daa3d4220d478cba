package com.elvania.crm.activity.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.elvania.crm.data.model.User;
import com.elvania.crm.fragment.CommonFragment;
import com.elvania.crm.listener.pagescroll.IScrollList;
import com.elvania.crm.service.EmployeeService;
import com.elvania.crm.util.HttpCommonUtils;
import com.google.gson.Gson;

import java.util.List;

/**
 * Base of the tabs of the call screen. It listens for the local broadcasts getActionsLocal names
 * while it lives and hands each to onBroadcastReceive.
 */
public abstract class BaseCallFragment extends CommonFragment implements IScrollList {

    protected User user = new User();
    protected HttpCommonUtils httpCommonUtils = new HttpCommonUtils();
    protected Gson jsonParser = new Gson();
    protected EmployeeService employeeService = new EmployeeService();

    private BroadcastReceiver localReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> actions = getActionsLocal();
        if (actions != null && !actions.isEmpty()) {
            IntentFilter filter = new IntentFilter();
            for (String action : actions) {
                filter.addAction(action);
            }
            localReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onBroadcastReceive(intent.getAction(), intent.getExtras());
                }
            };
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(localReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (localReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(localReceiver);
        }
    }

    /** The tab pages have no top bar, so nothing of it is wired here. */
    @Override
    protected void setListener() {
    }

    protected void onBroadcastReceive(String action, Bundle data) {
    }

    protected List<String> getActionsLocal() {
        return null;
    }

    @Override
    public abstract String getTitle();

    @Override
    public abstract int getIconId();

    public abstract void setIconId(int iconId);
}
