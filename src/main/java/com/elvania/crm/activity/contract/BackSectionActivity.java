/*
 * Lists a contract's payment periods and leads to screens for adding a plan or editing a period.
 * The contract id arrives in the "id" extra and is passed on to both screens as "contractId". The
 * periods are fetched again on every onResume, so changes made on those screens show when the user
 * comes back. Adding a plan first checks the payment privilege and numbers the new period from the
 * last row. Tapping a row opens that period with its stage number and owner.
 */
package com.elvania.crm.activity.contract;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.contract.PaymentsAdapter;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.contract.BackSectionInfo;
import com.elvania.crm.retrofit.callback.ToastRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;
import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * A contract's payment periods (extra id: the contract), each with its planned, actual and invoiced
 * totals. A period opens its entries; the top bar adds a plan for a new period.
 */
public class BackSectionActivity extends CommonActivity implements SwipeLayoutAdapter.ItemClickListener<BackSectionInfo> {

    /**
     * The same list object the adapter is built on; each load clears it and refills it in place.
     */
    private final List<BackSectionInfo> periods = new ArrayList<BackSectionInfo>();
    private PaymentsAdapter adapter;

    @Override
    protected int getLayoutResID() {
        return R.layout.contract_payments;
    }

    @Override
    protected void findView() {
        super.findView();
        getTopbarTitle().setText(R.string.contract_payments_title);
        setTvLeft(R.string.back, 0);
        setTvRightNextText(R.string.contract_payments_add_plan);
        adapter = new PaymentsAdapter(this, periods, this);
        ((ListView) findViewById(R.id.contract_payments_list)).setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first show and on every return from the add and edit screens.
        loadData();
    }

    private String getContractId() {
        return getIntent().getStringExtra("id");
    }

    private void loadData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("contractId", getContractId());
        HttpRequestProxy.getInstance().request(new TypeToken<Result<List<BackSectionInfo>>>() {
        }.getType(), R.string.action_contract_paymentPeriods, params, new ToastRequestCallback<List<BackSectionInfo>>(R.string.common_load_error) {
            @Override
            public void success(List<BackSectionInfo> result) {
                // Cleared before refilling, so a null result leaves the list empty rather than
                // stale.
                periods.clear();
                if (result != null) {
                    periods.addAll(result);
                }
                adapter.notifyDataSetChanged();
            }
        }, true);
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    /** A plan for the period after the last one. */
    @Override
    protected void onTvRightNextClick() {
        // Without the Contract payment privilege, only a toast is shown and no screen opens.
        if (!DataUtils.isPrivileged("Contract", "payment", null)) {
            Utils.showToast(R.string.contract_no_payment_permission);
            return;
        }
        Intent intent = new Intent(this, AddPaymentPlanActivity.class);
        intent.putExtra("contractId", getContractId());
        // The new period number is the last row's stages plus 1, for example 3 gives 4; with no
        // periods it is 1.
        intent.putExtra("period", periods.isEmpty() ? 1 : periods.get(periods.size() - 1).getStages() + 1);
        startActivity(intent);
    }

    @Override
    public void onItemClick(View contentView, BackSectionInfo data, int position) {
        Intent intent = new Intent(this, EditPaymentsPeriodActivity.class);
        intent.putExtra("contractId", getContractId());
        // The edit screen gets the tapped row's stage number and owner id, plus the contract id.
        intent.putExtra("period", data.getStages());
        intent.putExtra("employeeId", data.getOwnerId());
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(View contentView, BackSectionInfo data, int position) {
    }
}
