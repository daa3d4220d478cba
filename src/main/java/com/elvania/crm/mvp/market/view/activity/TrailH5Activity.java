/*
 * Lists the leads of one marketing activity by requesting only the first page of the list and
 * refilling the adapter from each reply. The activity id from the intent goes to the request, the
 * adapter and the search screen. A screen that returns with request code 11, or a search that
 * returns OK, runs load again.
 */
package com.elvania.crm.mvp.market.view.activity;

import android.content.Intent;
import android.os.Bundle;

import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.SearchActivity;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.trail.TrailInfo;
import com.elvania.crm.mvp.market.adapter.TrailH5Adapter;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.retrofit.callback.ToastRequestCallback;
import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The leads of a marketing activity (extra "activityId"): a row opens the lead, its actions edit
 * or delete it; coming back from either reloads the list. "搜索" searches them by name, and a lead
 * changed there reloads the list too.
 */
public class TrailH5Activity extends CommonActivity {

    /**
     * Request code for the search screen; onActivityResult reloads for it only when the search
     * returns RESULT_OK.
     */
    private static final int REQUEST_SEARCH = 12;

    PullToRefreshListView listView;
    TrailH5Adapter adapter;
    /**
     * The marketing activity's id as text from the intent, or null if the extra is missing. It is
     * sent as the request's id and passed to the adapter and the search.
     */
    private String activityId;

    @Override
    protected int getLayoutResID() {
        return R.layout.trail_h5;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityId = getIntent().getStringExtra("activityId");
        getTopbarTitle().setText(R.string.market_leads);
        setTvLeft(R.string.back, 0);
        // The right-hand top bar text opens the search through onTvRightNextClick.
        setTvRightNextText(R.string.search);
        adapter = new TrailH5Adapter(this, new ArrayList<TrailInfo>(), activityId);
        // listView was assigned in findView, which must have run before this line.
        listView.setAdapter(adapter);
        load();
    }

    @Override
    protected void findView() {
        super.findView();
        listView = (PullToRefreshListView) findViewById(R.id.trail_h5_list);
        listView.setDefaultEmptyView();
        listView.showDataView();
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected void onTvRightNextClick() {
        // The search receives this activity's id as marketActId, and its result comes back under
        // REQUEST_SEARCH.
        startActivityForResult(new Intent(this, SearchActivity.class).putExtra("search_type", SearchActivity.SEARCH_TRAIL)
                .putExtra("isFromNewTrail", true).putExtra("marketActId", activityId), REQUEST_SEARCH);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // && binds tighter than ||, so code 11 reloads on any result code, while a search reloads
        // only on RESULT_OK.
        if (requestCode == 11 || requestCode == REQUEST_SEARCH && resultCode == RESULT_OK) {
            load();
        }
    }

    private void load() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", activityId);
        // Only page 1 is ever requested here.
        params.put("curpage", "1");
        // The type is the full Result<PageList<TrailInfo>>, so HttpRequestProxy parses it as given
        // and success receives the envelope's data, the PageList. A refusal or failure only shows
        // a toast, and the rows already shown stay.
        HttpRequestProxy.getInstance().request(new TypeToken<Result<PageList<TrailInfo>>>() {}.getType(),
                R.string.action_market_act_list_trail, params, new ToastRequestCallback<PageList<TrailInfo>>(R.string.network_error) {
                    @Override
                    public void success(PageList<TrailInfo> page) {
                        // Each reply replaces the rows rather than adding to them.
                        adapter.clearData();
                        adapter.addData(page.getItems());
                        // With no leads the list shows the no-data text instead of the rows.
                        if (adapter.getCount() == 0) {
                            listView.setEmptyText(getString(R.string.common_no_data_tips));
                        } else {
                            listView.showDataView();
                        }
                    }
                }, false);
    }
}
