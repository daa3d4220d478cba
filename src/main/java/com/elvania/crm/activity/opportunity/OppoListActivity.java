/*
 * A paged list of opportunities. A pull down reloads page 1, and a pull up asks for the page after
 * the last one the server returned. The list's data (oppos) is shared by the adapter and the page
 * callback. Local broadcasts from the stage picker and OppoUtil update or remove single items in
 * place. Any RESULT_OK from an opened page reloads from page 1. Subclasses can change the module
 * name and the request parameters through two protected hooks.
 */
package com.elvania.crm.activity.opportunity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;

import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.opportunity.OppoListAdapter;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.opportunity.OppoInfo;
import com.elvania.crm.retrofit.callback.PageCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.opportunity.OppoUtil;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;
import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * The user's opportunities, paged, with their stage picker and swipe actions; a changed or removed
 * opportunity (broadcast by the stage picker and OppoUtil) is updated or dropped here.
 */
public class OppoListActivity extends CommonActivity implements SwipeLayoutAdapter.ItemClickListener<OppoInfo> {

    /**
     * The logged-in employee, read in findView before the adapter and every request use it.
     */
    protected Long employeeId;
    private PullToRefreshListView listView;
    private OppoListAdapter adapter;
    /**
     * The one list the adapter shows; PageCallback fills or replaces it according to the refresh
     * flag.
     */
    private final List<OppoInfo> oppos = new ArrayList<OppoInfo>();
    /**
     * The page number from the last response, used to work out the next page to ask for.
     */
    private int currentPage;

    /**
     * Only the update and remove actions are registered, so any action other than remove is
     * treated as an update of that item.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            OppoInfo info = (OppoInfo) intent.getSerializableExtra("data");
            if (OppoUtil.ACTION_REMOVE.equals(intent.getAction())) {
                adapter.removeItem(info);
            } else {
                adapter.updateItem(info);
            }
        }
    };

    /** The module the list is of (null: the user's own opportunities). */
    protected String getModuleName() {
        // Subclasses return their module name, which is passed to the adapter.
        return null;
    }

    /** The request's extra parameters. */
    protected void putParams(Map<String, String> params) {
        // By default the list is limited to opportunities owned by the current employee;
        // subclasses can replace this.
        params.put("owner", String.valueOf(employeeId));
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.oppo_list;
    }

    @Override
    protected void findView() {
        super.findView();
        employeeId = preferces.getLogin().getEmployeeId();
        topbarTitle.setText(R.string.oppo_name);
        setTvLeft(R.string.back, 0);
        listView = (PullToRefreshListView) findViewById(R.id.oppo_list);
        adapter = new OppoListAdapter(this, oppos, this, employeeId, getModuleName());
        adapter.setFromMarket(getIntent().getBooleanExtra("is_from_market", false));
        listView.setAdapter(adapter);
        IntentFilter filter = new IntentFilter(OppoUtil.ACTION_UPDATE);
        filter.addAction(OppoUtil.ACTION_REMOVE);
        // The receiver is registered in findView and unregistered in onDestroy, so updates still
        // arrive while another screen covers this one.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        loadPage(true);
    }

    @Override
    protected void setListener() {
        super.setListener();
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadPage(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadPage(false);
            }
        });
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void loadPage(final boolean refresh) {
        Map<String, String> params = new HashMap<String, String>();
        // A refresh always asks for page 1; otherwise it asks for the next page, for example page
        // 3 after page 2 was loaded.
        params.put("curpage", String.valueOf(refresh ? 1 : currentPage + 1));
        params.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        // The subclass hook runs after the common keys, so it can overwrite curpage or
        // CONSTANT_OWNERID.
        putParams(params);
        listView.showLoading(null);
        HttpRequestProxy.getInstance().request(new TypeToken<PageList<OppoInfo>>() {
        }.getType(), R.string.action_oppo_list, params, new PageCallback<OppoInfo>(listView, oppos, adapter, refresh) {
            @Override
            protected void onPage(PageList<OppoInfo> page) {
                // The page number is taken from the server's answer rather than counted locally,
                // so a failed load leaves it unchanged.
                currentPage = page.getCurrentPage();
            }
        }, false);
    }

    @Override
    public void onItemClick(View contentView, OppoInfo data, int position) {
        Intent intent = new Intent(this, OppoHomePageActivity.class);
        // The id and name travel as custId and custName extras, with the id as a String.
        intent.putExtra("custId", String.valueOf(data.getId()));
        intent.putExtra("custName", data.getName());
        startActivityForResult(intent, 40003);
    }

    @Override
    public void onItemLongClick(View contentView, OppoInfo data, int position) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every RESULT_OK reloads from page 1, whatever the request code, so an edited stage or
        // record shows after the return.
        if (resultCode == RESULT_OK) {
            loadPage(true);
        }
    }
}
