/*
 * Shows and edits who works on one record. findView builds a five-column avatar grid with an empty
 * adapter and asks the server for the list. A tap passes the isManager gate and a confirm dialog
 * before the remove request goes out. Both requests go through send, which adds the record's id
 * and module, and each reply replaces the whole grid. Only a removal's reply sets the result.
 */
package com.elvania.crm.activity.customer;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.ContactsRecyclerAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.retrofit.callback.ToastRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A record's sales staff (extras id, module, isManager) in the avatar grid, as the server lists
 * them. A manager taps one to take him off the record; the opener (request 33) then gets RESULT_OK.
 */
public class PaticipantActivity extends CommonActivity implements ContactsRecyclerAdapter.OnRecyclerViewItemClickListener {

    /**
     * Created empty in findView; every successful reply from send replaces all of its items.
     */
    private ContactsRecyclerAdapter adapter;

    @Override
    protected int getLayoutResID() {
        return R.layout.paticipant;
    }

    @Override
    protected void findView() {
        super.findView();
        topbarTitle.setText(R.string.sale_emps);
        setTvLeft(R.string.back, 0);
        RecyclerView grid = (RecyclerView) findViewById(R.id.paticipant_grid);
        grid.setLayoutManager(new GridLayoutManager(this, 5));
        // No items yet; the list reply fills it.
        adapter = new ContactsRecyclerAdapter(this, null);
        adapter.setOnItemClickListener(this);
        grid.setAdapter(adapter);
        // The map is left empty because send itself puts in id and module, so the list request
        // carries just those two keys.
        send(R.string.action_participant_list, new HashMap<String, String>());
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    public void onItemClick(View view, final Employee employee) {
        // A missing extra counts as false, so callers that don't pass isManager only ever get the
        // no-privileges tip.
        if (!getIntent().getBooleanExtra("isManager", false)) {
            Utils.showNoPrivilegesTips();
            return;
        }
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessageText(getString(R.string.paticipant_remove_message, employee.getDisplayName()));
        dialog.setShowConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed first, and the removal is only sent once the user confirms.
                dialog.dismiss();
                Map<String, String> params = new HashMap<String, String>();
                params.put("employeeId", String.valueOf(employee.getId()));
                send(R.string.action_participant_remove, params);
            }
        });
        dialog.show();
    }

    /** Sends the action for this record; the staff it answers with fills the grid. */
    private void send(final int action, Map<String, String> params) {
        // Both extras must be present: the module extra is cast to Common.Module and its name is
        // sent, and a missing one fails here with a null pointer.
        params.put("id", getIntent().getStringExtra("id"));
        params.put("module", ((Common.Module) getIntent().getSerializableExtra("module")).getName());
        HttpRequestProxy.getInstance().request(new TypeToken<ArrayList<Employee>>() {
        }.getType(), action, params, new ToastRequestCallback<ArrayList<Employee>>() {
            @Override
            public void success(ArrayList<Employee> staff) {
                adapter.setItems(staff);
                // The action id tells a removal apart from a listing. RESULT_OK is only set after
                // the server answers, so a failed removal leaves the opener with the default
                // result.
                if (action == R.string.action_participant_remove) {
                    setResult(RESULT_OK);
                }
            }
        }, true);
    }
}
