/*
 * Builds on the common record home page and adds the opportunity data. findView links the stage
 * header to the stage picker and loads the opportunity from the server. The menu offers edit,
 * transfer and delete. Transfer and delete need the loaded oppoInfo, while edit needs only the
 * record id. Whenever something changes, the page sets RESULT_OK so the screen that opened it can
 * reload.
 */
package com.elvania.crm.activity.opportunity;

import android.content.Intent;
import android.widget.AdapterView;

import com.elvania.crm.activity.RecordHomePageActivity;
import com.elvania.crm.adapter.customer.RightMenuListAdapter.RightMenuListItem;
import com.elvania.crm.adapter.opportunity.OppoListAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.opportunity.OppoInfo;
import com.elvania.crm.data.model.opportunity.OppoStageInfo;
import com.elvania.crm.retrofit.callback.ToastRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.opportunity.OppoStatusOnClick;
import com.elvania.crm.util.opportunity.OppoUtil;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * An opportunity's home page: its name and stage (a tap on the stage changes it), its related info
 * (products, competitors...), and a menu to edit, transfer or delete it.
 */
public class OppoHomePageActivity extends RecordHomePageActivity {

    /**
     * Null until the load in findView succeeds; the transfer and delete menu items do nothing
     * before then.
     */
    private OppoInfo oppoInfo;

    @Override
    protected Common.Module getModule() {
        return Common.Module.opportunity;
    }

    @Override
    protected void findView() {
        super.findView();
        // Picking a new stage does not refresh this page itself; it only sets RESULT_OK for the
        // screen that opened it.
        headerState.setOnClickListener(new OppoStatusOnClick(this, headerState, recordId, employeeId,
                new OppoListAdapter.OnSelectStageListener() {
                    @Override
                    public void onComplete(OppoStageInfo oppoStageInfo) {
                        setResult(RESULT_OK);
                    }
                }));
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", recordId);
        // The loaded record fills the stage text and gives the related info fragment the customer
        // id and name.
        HttpRequestProxy.getInstance().request(OppoInfo.class, R.string.action_oppo_get, params, new ToastRequestCallback<OppoInfo>() {
            @Override
            public void success(OppoInfo info) {
                oppoInfo = info;
                headerState.setText(info.getStageName());
                relatedInfoFragment.setCustomerId(String.valueOf(info.getCustId()));
                relatedInfoFragment.setCustomerName(info.getCustName());
            }
        }, false);
    }

    @Override
    protected List<RightMenuListItem> getMenuItemsTop() {
        List<RightMenuListItem> items = new ArrayList<RightMenuListItem>();
        // The ids 0, 1 and 2 given here are the values onMenuItemClick switches on.
        items.add(new RightMenuListItem(0, getString(R.string.edit)));
        items.add(new RightMenuListItem(1, getString(R.string.transfer)));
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
        // Edit needs only recordId and employeeId, so it works even before the record has loaded.
        if (item.getId() == 0) {
            OppoUtil.editOppo(this, true, recordId, employeeId);
        } else if (oppoInfo == null) {
            return;
        } else if (item.getId() == 1) {
            OppoUtil.transferOppo(this, oppoInfo, employeeId);
        } else {
            // Delete is the fallback for any id other than 0 and 1. Once the delete succeeds, the
            // page closes.
            OppoUtil.delDialog(oppoInfo, this, employeeId, new OppoUtil.OnDeleteListener() {
                @Override
                public void onDelete(OppoInfo deleted) {
                    finish();
                }
            });
        }
    }

    /** An edit saved: the new name shows, and the list that opened the page reloads. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 40005 with RESULT_OK is handled; the header takes the "name" extra
        // from the returned intent.
        if (requestCode == 40005 && resultCode == RESULT_OK) {
            headerName.setText(data.getStringExtra("name"));
            setResult(RESULT_OK);
        }
    }
}
