/*
 * Lists the contracts linked to one record and opens a contract's home page when a row is tapped.
 * The screen's extras pass the record's module and id to the contract-list request. When the
 * request succeeds, each contract is stored in two parallel lists: the raw maps and the display
 * names. A row's position indexes both lists, so they must stay in the same order.
 */
package com.elvania.crm.activity.contract;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.retrofit.callback.ToastRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * The contracts of one record (extras id, module, name); a tap opens the contract's home page.
 */
public class ContractOtherActivity extends CommonActivity implements AdapterView.OnItemClickListener {

    /**
     * Holds the raw contract maps as the server returns them. Each entry lines up by index with
     * its entry in names.
     */
    private final List<Map<String, Object>> contracts = new ArrayList<Map<String, Object>>();
    /**
     * Holds each contract's name as text for the adapter. The adapter is backed by this same list,
     * so a change here shows up after notifyDataSetChanged.
     */
    private final List<String> names = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected int getLayoutResID() {
        return R.layout.oppo_select_competitor;
    }

    @Override
    protected void findView() {
        super.findView();
        topbarTitle.setText(getIntent().getStringExtra("name"));
        setTvLeft(R.string.back, 0);
        adapter = new ArrayAdapter<String>(this, R.layout.customer_dialog_item, names);
        ListView listView = (ListView) findViewById(R.id.oppo_select_competitor_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("module", getIntent().getStringExtra("module"));
        params.put("id", getIntent().getStringExtra("id"));
        // This runs once, when the view is set up. Its results are appended and never cleared, so
        // the list fills only on that first load.
        HttpRequestProxy.getInstance().request(new TypeToken<List<Map<String, Object>>>() {
        }.getType(), R.string.action_contract_list, params, new ToastRequestCallback<List<Map<String, Object>>>() {
            @Override
            public void success(List<Map<String, Object>> result) {
                contracts.addAll(result);
                for (Map<String, Object> contract : result) {
                    // String.valueOf turns a missing name into the text "null" rather than
                    // failing.
                    names.add(String.valueOf(contract.get("name")));
                }
                adapter.notifyDataSetChanged();
            }
        }, true);
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Gson reads a number inside a Map<String, Object> as a Double, so an id of 12 arrives as
        // 12.0. Going through longValue makes the extra "12" rather than "12.0". The contract's id
        // and name are passed under the custId and custName extras.
        startActivity(new Intent(this, ContractHomePageActivity.class)
                .putExtra("custId", String.valueOf(((Number) contracts.get(position).get("id")).longValue()))
                .putExtra("custName", names.get(position)));
    }
}
