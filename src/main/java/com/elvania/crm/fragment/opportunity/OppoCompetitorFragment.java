/*
 * Manages an opportunity's competitors: it loads the list, adds those picked in a selection screen
 * and removes one per row action, reloading after each change. Every request goes through send,
 * which adds oppoId to the params, so callers pass only their own fields. The adapter gets this
 * fragment as its click listener, and onClick reads the row's map from the clicked view's tag. A
 * removal first checks the Competitor delete privilege for employeeId and shows a toast instead
 * when it is missing.
 */
package com.elvania.crm.fragment.opportunity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.elvania.crm.activity.opportunity.OppoSelectCompetitorActivity;
import com.elvania.crm.adapter.opportunity.OppoCompetitorAdapter;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.FilterItemValue;
import com.elvania.crm.fragment.CommonFragment;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.callback.ToastRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.Utils;
import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * An opportunity's competitors (arguments oppoId, name): the top bar's add button picks more, and a
 * row's swipe action (whose tag is the row) takes one off.
 */
public class OppoCompetitorFragment extends CommonFragment implements View.OnClickListener {

    /**
     * Request code for the picker. onActivityResult acts only on this code together with
     * RESULT_OK.
     */
    private static final int REQUEST_SELECT = 9014;

    private Long oppoId;
    private OppoCompetitorAdapter adapter;
    /**
     * One map per competitor, read here by its id and name keys. The adapter and
     * onTvRightNextClick share this list.
     */
    private final List<Map<String, String>> competitors = new ArrayList<Map<String, String>>();

    public static OppoCompetitorFragment newInstance(Long oppoId, String name) {
        OppoCompetitorFragment f = new OppoCompetitorFragment();
        Bundle args = new Bundle();
        args.putLong("oppoId", oppoId);
        args.putString("name", name);
        f.setArguments(args);
        return f;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.oppo_competitor_list;
    }

    @Override
    protected void findView(View contentView) {
        super.findView(contentView);
        // Read before the adapter is built and before any request, since both use it.
        oppoId = getArguments().getLong("oppoId");
        getTopbarTitle().setText(getArguments().getString("name"));
        setTvRightNextDraw(R.mipmap.common_add);
        adapter = new OppoCompetitorAdapter(getActivity(), this, competitors, null, oppoId);
        ((ListView) contentView.findViewById(R.id.oppo_competitor_list)).setAdapter(adapter);
        loadData();
    }

    private void loadData() {
        // Starts from an empty map, so the list request carries only the oppoId that send adds.
        send(new TypeToken<List<Map<String, String>>>() {
        }.getType(), R.string.action_oppo_competitors, new HashMap<String, String>(), new ToastRequestCallback<List<Map<String, String>>>() {
            @Override
            public void success(List<Map<String, String>> result) {
                // Replaced as a whole on each load, so a reload after an add or delete shows the
                // server's current list.
                competitors.clear();
                competitors.addAll(result);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /** Picks competitors to add, the present ones marked. */
    @Override
    protected void onTvRightNextClick() {
        ArrayList<FilterItemValue> present = new ArrayList<FilterItemValue>();
        for (Map<String, String> c : competitors) {
            // The name becomes the label and the id the value, which is the same value read back
            // from the picker's result.
            present.add(new FilterItemValue(c.get("name"), c.get("id")));
        }
        startActivityForResult(new Intent(getActivity(), OppoSelectCompetitorActivity.class).putExtra("selected", present), REQUEST_SELECT);
    }

    /** A row's delete action. */
    @Override
    @SuppressWarnings("unchecked")
    public void onClick(View v) {
        if (!DataUtils.isPrivileged("Competitor", "delete", employeeId)) {
            Utils.showToast("没有删除权限");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        // The tag is read as the row's map, and its id is sent as the single competitorIds value.
        params.put("competitorIds", ((Map<String, String>) v.getTag()).get("id"));
        update(R.string.action_oppo_competitor_del, params);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT && resultCode == android.app.Activity.RESULT_OK) {
            StringBuilder ids = new StringBuilder();
            for (FilterItemValue value : (List<FilterItemValue>) data.getSerializableExtra("selected")) {
                // Example: picks with values 3 and 7 give "3,7". An empty pick sends an empty
                // string.
                ids.append(ids.length() > 0 ? "," : "").append(value.getValue());
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("competitorIds", ids.toString());
            update(R.string.action_oppo_competitor_add, params);
        }
    }

    private void update(int action, Map<String, String> params) {
        // Result.class is used because only success matters. The reply body is ignored and the
        // list is reloaded instead.
        send(Result.class, action, params, new ToastRequestCallback<Object>() {
            @Override
            public void success(Object o) {
                loadData();
            }
        });
    }

    /**
     * Changes the caller's map by adding oppoId, so maps passed in must be writable, as every
     * caller's fresh HashMap is.
     */
    private <T> void send(java.lang.reflect.Type type, int action, Map<String, String> params, SubRequestCallback<T> callback) {
        params.put("oppoId", String.valueOf(oppoId));
        HttpRequestProxy.getInstance().request(type, action, params, callback, false);
    }
}
