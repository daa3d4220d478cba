/*
 * Lead home page built on RecordHomePageActivity for the TRAIL module. load fetches the lead by
 * recordId and fills the header, and the header's status is made clickable through
 * TrailStatusOnclick. Menu ids 0, 1 and 2 open the edit form, open the duplicate check, or delete
 * the lead. An OK result from the duplicate check (40006) means the lead is gone: removed
 * broadcasts ACTION_TRAIL_REMOVE so the lead lists drop it, and the page closes. Any other OK
 * result reloads the page and passes RESULT_OK up so the opening list reloads.
 */
package com.elvania.crm.activity.Trail;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;

import com.elvania.crm.activity.RecordHomePageActivity;
import com.elvania.crm.adapter.customer.RightMenuListAdapter.RightMenuListItem;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.opportunity.OppoStageInfo;
import com.elvania.crm.data.model.trail.TrailInfo;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.callback.ToastRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.trail.TrailStatusOnclick;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * A lead's home page: its company and status (a tap on the status changes it), its related info,
 * and a menu to edit it, check it for duplicates and merge it into a customer, or delete it.
 */
public class TrailHomePageActivity extends RecordHomePageActivity {

    /**
     * Null until load succeeds; removed broadcasts only when it is set, so a lead removed before
     * loading finishes closes the page without a broadcast.
     */
    private TrailInfo trailInfo;

    @Override
    protected Common.Module getModule() {
        return Common.Module.TRAIL;
    }

    @Override
    protected void findView() {
        super.findView();
        // recordId and employeeId come from the base page; the status listener is handed this
        // page.
        headerState.setOnClickListener(new TrailStatusOnclick(this, recordId, employeeId, new TrailHomePageStatusListener(this)));
        load();
    }

    private void load() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", recordId);
        HttpRequestProxy.getInstance().request(TrailInfo.class, R.string.action_trail_get, params, new ToastRequestCallback<TrailInfo>() {
            @Override
            public void success(TrailInfo info) {
                // Kept for the removal broadcast; failures are left to ToastRequestCallback.
                trailInfo = info;
                headerName.setText(info.getCompName());
                headerState.setText(info.getStatusName());
            }
        }, false);
    }

    /** The status picked on this page was saved: it shows, and the list that opened the page reloads. */
    void handleModifyStateBack(OppoStageInfo info) {
        headerState.setText(info.getStatusName());
        // TrailListActivity reloads from page 1 on any OK result from this page.
        setResult(RESULT_OK);
    }

    @Override
    protected List<RightMenuListItem> getMenuItemsTop() {
        List<RightMenuListItem> items = new ArrayList<RightMenuListItem>();
        // The ids 0, 1 and 2 are what onMenuItemClick dispatches on, and any id other than 0 or 1
        // deletes.
        items.add(new RightMenuListItem(0, getString(R.string.edit)));
        items.add(new RightMenuListItem(1, getString(R.string.trail_repeat)));
        return items;
    }

    @Override
    protected List<RightMenuListItem> getMenuItemsBottom() {
        List<RightMenuListItem> items = new ArrayList<RightMenuListItem>();
        items.add(new RightMenuListItem(2, getString(R.string.delete)));
        return items;
    }

    @Override
    protected void onMenuItemClick(RightMenuListItem item, AdapterView<?> parent, long id) {
        closeDrawerLayout();
        if (item.getId() == 0) {
            // Editing needs the "update" right on Leads for this employee; without it only a toast
            // is shown.
            if (!DataUtils.isPrivileged("Leads", "update", employeeId)) {
                Utils.showToast("没有编辑权限");
                return;
            }
            // Request 40005; its OK result takes the reload branch of onActivityResult.
            startActivityForResult(new Intent(this, TrailCreateActivity.class).putExtra("isEdit", true)
                    .putExtra("mCustomerId", recordId), 40005);
        } else if (item.getId() == 1) {
            // Request 40006; an OK result from the duplicate screen is treated as a merge that
            // removed this lead.
            startActivityForResult(new Intent(this, TrailRepeatActivity.class).putExtra("id", recordId), 40006);
        } else {
            delete();
        }
    }

    private void delete() {
        if (!DataUtils.isPrivileged("Leads", "delete", employeeId)) {
            Utils.showToast("没有删除权限");
            return;
        }
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessageText(getString(R.string.trail_tip_delete_message));
        confirmDialog.setShowConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", recordId);
                // The current employee goes to the server as CONSTANT_OWNERID.
                params.put("CONSTANT_OWNERID", String.valueOf(employeeId));
                HttpRequestProxy.getInstance().request(Result.class, R.string.action_trail_del, params, new SubRequestCallback<Object>() {
                    @Override
                    public void success(Object o) {
                        Utils.showToast(R.string.trail_del_success);
                        // Only a successful delete broadcasts and closes; an error shows the
                        // server's message, and a transport failure shows a generic failure toast.
                        removed();
                    }

                    @Override
                    public void responseError(int code, String msg) {
                        Utils.showToast(msg);
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        Utils.showToast(R.string.trail_del_fail);
                    }
                }, true);
            }
        });
        confirmDialog.show();
    }

    /** The lead is gone (deleted or merged): the lists drop it and the page closes. */
    private void removed() {
        if (trailInfo != null) {
            // Wrapped in a one-item list because the receivers read KEY_TRAIL as a list of
            // TrailInfo and match the entries by id.
            ArrayList<TrailInfo> gone = new ArrayList<TrailInfo>();
            gone.add(trailInfo);
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(TrailListActivity.ACTION_TRAIL_REMOVE)
                    .putExtra(TrailListActivity.KEY_TRAIL, gone));
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The 40006 check must come first, or a merged lead would take the generic branch and be
        // reloaded instead of removed.
        if (requestCode == 40006 && resultCode == RESULT_OK) {
            removed();
        } else if (resultCode == RESULT_OK) {
            // Passes the change up so the list that opened this page reloads as well.
            setResult(RESULT_OK);
            load();
        }
    }
}
