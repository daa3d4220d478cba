/*
 * Sends a keyword search when the top bar's right button is pressed and shows the titles of the
 * first page of hits in a plain list. The hits are kept in found in the same order as the
 * adapter's titles, so a tapped row's position picks its report. The page tag comes from the
 * static field WorkReportTipsActivity.currentPageTag, so the results follow whichever tips screen
 * set it last.
 */
package com.elvania.crm.activity.workreport;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.workreport.WorkReportTipsInfo;
import com.elvania.crm.retrofit.callback.ToastRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.Utils;
import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * Searches the reports of the list it came from by a word in their title or text (extras
 * reportType, reportStartTime, reportEndTime, userId narrow it). A found report opens its detail.
 */
public class WorkReportSearchActivity extends CommonActivity implements AdapterView.OnItemClickListener {

    private EditText input;
    private final List<WorkReportTipsInfo> found = new ArrayList<WorkReportTipsInfo>();
    private ArrayAdapter<String> adapter;

    @Override
    protected int getLayoutResID() {
        return R.layout.work_report_search;
    }

    @Override
    protected void findView() {
        super.findView();
        getTopbarTitle().setText(R.string.work_report_search_hint);
        setTvLeft(R.string.back, 0);
        setTvRightNextText(R.string.search);
        input = (EditText) findViewById(R.id.work_report_search_input);
        ListView list = (ListView) findViewById(R.id.work_report_search_list);
        // Holds only the titles; found keeps the full items at the same positions.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected void onTvRightNextClick() {
        Intent intent = getIntent();
        Map<String, String> params = new HashMap<String, String>();
        // Only page 1, with at most 20 items, is fetched; any further hits are not shown.
        params.put("limit", "20");
        params.put("currentPage", "1");
        params.put("pageTag", WorkReportTipsActivity.currentPageTag);
        // Spaces at either end are trimmed, and an empty keyword is still sent.
        params.put("keyword", input.getText().toString().trim());
        // A reportType of 0 or less, or no reportType at all, leaves the type filter off.
        if (intent.getIntExtra("reportType", -1) > 0) {
            params.put("reportType", String.valueOf(intent.getIntExtra("reportType", -1)));
        }
        if (intent.getStringExtra("reportStartTime") != null) {
            // Start and end are sent as one value, joined by a comma.
            params.put("reportTime", intent.getStringExtra("reportStartTime") + "," + intent.getStringExtra("reportEndTime"));
        }
        if (intent.hasExtra("userId")) {
            params.put("userId", String.valueOf(intent.getSerializableExtra("userId")));
        }
        HttpRequestProxy.getInstance().request(new TypeToken<Result<PageList<WorkReportTipsInfo>>>() {
        }.getType(), R.string.action_work_report_work_report_tips, params, new ToastRequestCallback<PageList<WorkReportTipsInfo>>(R.string.common_load_error) {
            @Override
            public void success(PageList<WorkReportTipsInfo> result) {
                // Each search replaces the previous hits in both lists, so the two stay aligned.
                found.clear();
                found.addAll(result.getItems());
                adapter.clear();
                for (WorkReportTipsInfo info : found) {
                    adapter.add(info.getTitle());
                }
                if (found.isEmpty()) {
                    Utils.showToast(R.string.common_empty);
                }
            }
        }, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id keeps its own serializable type here; the detail screen turns it into text.
        startActivity(new Intent(this, WorkReportDetailActivity.class).putExtra("id", found.get(position).getId()));
    }
}
