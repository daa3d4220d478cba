/*
 * Server search screen whose search bar is the result list's header view; the go button sends the
 * trimmed text to the helper's doSearch, pulls go to its page handlers, and taps pass the list
 * position on. Only search_type 30000 creates a helper, a CallSearchActivity bound to the list.
 */
package com.elvania.crm.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvania.crm.activity.call.CallSearchActivity;
import com.elvania.crm.util.search.BaseSearchUtil;
import com.elvania.crm.widget.customer.XClearEditText;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.isales.saas.crm.R;

/**
 * The server search screen; search_type names what is searched (30000: call contacts). The
 * search bar is the result list's one header; the typed text, pulls and taps go to the search
 * helper of that type.
 */
public class SearchNetWorkActivity extends CommonNoTopBarActivity implements
        PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener, View.OnClickListener {

    private BaseSearchUtil searchUtil;
    private XClearEditText input;

    @Override
    protected int getLayoutResID() {
        return R.layout.search_network;
    }

    @Override
    protected void findView() {
        PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.xlv_search_network);
        // Inflated with no parent, then attached as the refreshable list's header, so it scrolls
        // with the results.
        View header = View.inflate(this, R.layout.search_network_header, null);
        input = (XClearEditText) header.findViewById(R.id.search_network_input);
        header.findViewById(R.id.search_network_go).setOnClickListener(this);
        listView.getRefreshableView().addHeaderView(header);
        // With PULL_FROM_END, only a pull at the bottom triggers a refresh, so onPullUpToRefresh
        // is the one that fires, asking the helper for more results.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        if (getIntent().getIntExtra("search_type", 0) == 30000) {
            searchUtil = new CallSearchActivity(this, listView);
        }
    }

    @Override
    public void onClick(View v) {
        searchUtil.doSearch(input.getText().toString().trim());
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        searchUtil.onPullDownToRefresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        searchUtil.onPullUpToRefresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is the ListView's own and counts header views, the search bar included; the
        // helper receives it unadjusted.
        searchUtil.onItemClick(position);
    }
}
