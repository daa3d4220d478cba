/*
 * Lets the user mark competitors in a list and hands the marked ones back. findView builds the
 * adapter over the competitors list and gives it the preselected items from the intent. It then
 * starts a request whose reply fills that same list. Taps toggle items in the adapter's selection
 * list, and the sure button returns a copy of that selection as extra "selected".
 */
package com.elvania.crm.activity.opportunity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.opportunity.OppoSelectCompetitorAdapter;
import com.elvania.crm.data.model.customer.FilterItemValue;
import com.elvania.crm.retrofit.callback.ToastRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;


/**
 * The competitor picker: all competitors, those of extra "selected" marked; a tap marks or unmarks
 * one, and the top bar's sure button gives back the marked ones ("selected").
 */
public class OppoSelectCompetitorActivity extends CommonActivity implements AdapterView.OnItemClickListener {

    private OppoSelectCompetitorAdapter adapter;
    /**
     * Backing list shared with the adapter. It starts empty and is filled only when the competitor
     * request succeeds, so there are no rows to tap before then.
     */
    private final List<FilterItemValue> competitors = new ArrayList<FilterItemValue>();

    @Override
    protected int getLayoutResID() {
        return R.layout.oppo_select_competitor;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void findView() {
        super.findView();
        topbarTitle.setText(R.string.menu_competitors);
        setTvLeft(R.string.back, 0);
        setTvRightNextText(R.string.sure);
        adapter = new OppoSelectCompetitorAdapter(this, competitors);
        List<FilterItemValue> selected = (List<FilterItemValue>) getIntent().getSerializableExtra("selected");
        // A missing extra becomes an empty list, so the add and remove calls in onItemClick never
        // meet null.
        adapter.setSelectItemValue(selected != null ? selected : new ArrayList<FilterItemValue>());
        ListView listView = (ListView) findViewById(R.id.oppo_select_competitor_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        HttpRequestProxy.getInstance().request(new TypeToken<List<FilterItemValue>>() {
        }.getType(), R.string.action_competitor_list, new HashMap<String, String>(), new ToastRequestCallback<List<FilterItemValue>>() {
            @Override
            public void success(List<FilterItemValue> result) {
                // The reply is appended rather than replacing the list; the request runs once per
                // findView call.
                competitors.addAll(result);
                adapter.notifyDataSetChanged();
            }
        }, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FilterItemValue value = competitors.get(position);
        // Toggle: List.remove returns false when no equal element was selected, and only then is
        // the value added, so a second tap unmarks it. Matching uses FilterItemValue's equals.
        if (!adapter.getSelectItemValue().remove(value)) {
            adapter.getSelectItemValue().add(value);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected void onTvRightNextClick() {
        // The selection is copied into a new ArrayList, which is Serializable whatever list type
        // the adapter holds.
        setResult(RESULT_OK, new Intent().putExtra("selected", new ArrayList<FilterItemValue>(adapter.getSelectItemValue())));
        finish();
    }
}
