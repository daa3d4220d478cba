/*
 * Shows one payment period's entries and opens the editors that add new ones. loadData fetches the
 * period's items by contract id and stage and replaces the shared items list. That list backs the
 * adapter. A reload runs on every onResume, so closing an editor refreshes the list. A reload also
 * runs on the local payment-update broadcast. Adding an entry first checks the payment privilege
 * against the contract owner's employee id.
 */
package com.elvania.crm.activity.contract;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;

import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.contract.EditPaymentsPeriodAdapter;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.contract.PaymentItem;
import com.elvania.crm.retrofit.callback.ToastRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.NumberUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.contract.ContractUtil;
import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * One payment period's plans, payments and invoices (extras contractId, period, employeeId: the
 * contract's owner). Rows swipe to edit or delete; the buttons below add an entry of each kind.
 * The list reloads when an editor closes or an entry is deleted.
 */
public class EditPaymentsPeriodActivity extends CommonActivity implements View.OnClickListener {

    /** The extra that tells an editor it edits an existing entry. */
    public static final String ISEDIT = "isEdit";

    /**
     * The adapter reads this list directly. loadData clears it and refills it in place.
     */
    private final List<PaymentItem> items = new ArrayList<PaymentItem>();
    private EditPaymentsPeriodAdapter adapter;
    /**
     * Reloads the list when a local broadcast with ContractUtil.ACTION_PAYMENT_UPDATE arrives. It
     * is registered in findView and unregistered in onDestroy.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadData();
        }
    };

    @Override
    protected int getLayoutResID() {
        return R.layout.edit_payments_period;
    }

    @Override
    protected void findView() {
        super.findView();
        // The period number, 1 if the extra is missing, is converted by NumberUtils.Num2Cn and put
        // into the title format.
        getTopbarTitle().setText(String.format(getString(R.string.contract_payments_period),
                NumberUtils.Num2Cn(getIntent().getIntExtra("period", 1))));
        setTvLeft(R.string.back, 0);
        // The owner's employee id goes to the adapter as a boxed Long. It may be null when the
        // extra is absent.
        adapter = new EditPaymentsPeriodAdapter(this, items, null, (Long) getIntent().getSerializableExtra("employeeId"));
        ((ListView) findViewById(R.id.edit_payments_period_list)).setAdapter(adapter);
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver,
                new IntentFilter(ContractUtil.ACTION_PAYMENT_UPDATE));
    }

    @Override
    protected void setListener() {
        super.setListener();
        findViewById(R.id.payments_add_plan).setOnClickListener(this);
        findViewById(R.id.payments_add_actual).setOnClickListener(this);
        findViewById(R.id.payments_add_invoicing).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs on the first display, so the list is loaded without an explicit call in
        // findView.
        loadData();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the registration in findView. Without it, the receiver
        // would outlive the screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    private void loadData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("contractId", getIntent().getStringExtra("contractId"));
        // This uses the same default period of 1 as the title, so both show the same stage when
        // the extra is missing.
        params.put("stages", String.valueOf(getIntent().getIntExtra("period", 1)));
        HttpRequestProxy.getInstance().request(new TypeToken<Result<List<PaymentItem>>>() {
        }.getType(), R.string.action_contract_paymentItems, params, new ToastRequestCallback<List<PaymentItem>>(R.string.common_load_error) {
            @Override
            public void success(List<PaymentItem> result) {
                // A null result empties the list rather than keeping the old rows.
                items.clear();
                if (result != null) {
                    items.addAll(result);
                }
                adapter.notifyDataSetChanged();
            }
        }, true);
    }

    /** Opens the editor of the kind tapped, for a new entry of this period. */
    @Override
    public void onClick(View v) {
        // The check uses the contract owner's employee id from the extras, not the current user's.
        // Without the privilege, no editor opens.
        if (!DataUtils.isPrivileged("Contract", "payment", (Long) getIntent().getSerializableExtra("employeeId"))) {
            Utils.showToast(R.string.contract_no_payment_permission);
            return;
        }
        Intent intent = new Intent();
        // Any id other than the plan and actual buttons opens the invoicing editor.
        switch (v.getId()) {
            case R.id.payments_add_plan:
                intent.setClass(this, AddPaymentPlanActivity.class);
                break;
            case R.id.payments_add_actual:
                intent.setClass(this, AddPaymentActualActivity.class);
                break;
            default:
                intent.setClass(this, AddPaymentInvoicingActivity.class);
                break;
        }
        // No isEdit extra is sent, so each editor starts as a new entry for this contract and
        // period.
        intent.putExtra("contractId", getIntent().getStringExtra("contractId"));
        intent.putExtra("period", getIntent().getIntExtra("period", 1));
        startActivity(intent);
    }
}
