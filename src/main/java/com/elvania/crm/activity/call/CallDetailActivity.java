/*
 * Shows a paged list of call records for one customer, contact or lead, and dials a record when it
 * is tapped. load() starts a CallHistoryLoadTask. That task builds its address from pageUrl in the
 * background and hands the parsed reply to showPage. curPage is shared with the task, which
 * requests page 1 on a reload and curPage + 1 otherwise. Pulling down reloads and pulling up
 * fetches the next page. CallFeedbackListActivity reuses this flow and overrides only load and
 * pageUrl.
 */
package com.elvania.crm.activity.call;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvania.crm.activity.CommonNoTopBarActivity;
import com.elvania.crm.adapter.call.CallHistoryListAdapter;
import com.elvania.crm.data.constant.CRMBaseConstant;
import com.elvania.crm.data.constant.CallConstant;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.User;
import com.elvania.crm.data.model.UserContext;
import com.elvania.crm.data.model.call.CallHistoryPage;
import com.elvania.crm.data.model.call.CallRecord;
import com.elvania.crm.util.CollectionUtils;
import com.elvania.crm.util.PhoneUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;
import com.isales.saas.crm.R;
import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * The calls with one customer, contact or lead (extras customerId, linkerId, leadId, titled with
 * displayName), a page at a time; a tapped call is called back.
 */
public class CallDetailActivity extends CommonNoTopBarActivity implements
        PullToRefreshBase.OnRefreshListener2<ListView>, SwipeLayoutAdapter.ItemClickListener<CallRecord> {

    PullToRefreshListView listView;
    /**
     * The same list object the adapter is built on, so showPage changes it in place and then calls
     * notifyDataSetChanged.
     */
    final List<CallRecord> records = new ArrayList<CallRecord>();
    /**
     * The last page that brought rows. It only advances when a page is non-empty, so an empty page
     * is asked for again on the next pull. Example: with curPage 2, pulling up asks for page 3; if
     * page 3 is empty, curPage stays 2.
     */
    int curPage;
    private CallHistoryListAdapter adapter;

    @Override
    protected int getLayoutResID() {
        return R.layout.call_detail;
    }

    @Override
    protected void findView() {
        ((TextView) findViewById(R.id.call_detail_title)).setText(getIntent().getStringExtra("displayName"));
        listView = (PullToRefreshListView) findViewById(R.id.xlv_call_detail);
        listView.setDefaultEmptyView();
        // BOTH turns on pull-down, which reloads, and pull-up, which fetches the next page; these
        // map to the two refresh callbacks below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new CallHistoryListAdapter(this, records, this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void setListener() {
        listView.setOnRefreshListener(this);
        // The first load is a reload, so it asks for page 1 and replaces any rows.
        load(true);
    }

    void load(boolean reload) {
        NBSAsyncTaskInstrumentation.execute(new CallHistoryLoadTask(this, reload));
    }

    /** The records page's address, narrowed to the record named by the extras. */
    String pageUrl(int page) {
        // For page 2 this gives the server address, the record-list path, then "?user=<user
        // name>&page=2&moduleType=<customer module>". moduleType is always the customer constant,
        // whichever extra is present.
        StringBuilder url = new StringBuilder(String.format(User.getServerAddress()
                        + CallConstant.REQUEST_CALL_RECORD_LIST + "?user=%s&page=%d&moduleType=%d",
                UserContext.getDefaultInstance().getUserName(), page, CRMBaseConstant.MODULE_TYPE_CUSTOMER));
        // Every key present among the extras is appended, in this order, and absent keys are
        // skipped. The value is read as a long, with 0 as the default.
        for (String key : new String[]{"customerId", "linkerId", "leadId"}) {
            Intent intent = getIntent();
            if (intent.hasExtra(key)) {
                url.append('&').append(key).append('=').append(intent.getLongExtra(key, 0));
            }
        }
        return url.toString();
    }

    /** A reload shows the page alone; a later page is added below. */
    void showPage(boolean reload, int page, Result<CallHistoryPage> result) {
        // The refresh spinner stops first, whatever the outcome.
        listView.onRefreshComplete();
        if (result == null || result.data == null) {
            // A null result is reported as the no-network error; a result with null data is
            // reported with the server's resultCode. In both cases the shown records stay as they
            // were.
            Utils.handleError(this, result == null ? com.elvania.crm.util.Constants.ERROR_REQUESTDATA_NONET : result.resultCode);
        } else {
            List<CallRecord> rows = result.data.getData();
            if (reload) {
                // Clearing happens only after a usable reply, so a failed reload keeps the old
                // rows.
                records.clear();
            }
            if (CollectionUtils.isNotEmpty(rows)) {
                curPage = page;
                for (CallRecord record : rows) {
                    // itemNumber is the caller number when it has text, otherwise the callee
                    // number.
                    record.setItemNumber(StringUtils.hasLength(record.getCallerNbr()) ? record.getCallerNbr() : record.getCalleeNbr());
                }
                records.addAll(rows);
            }
            adapter.notifyDataSetChanged();
        }
        // Also runs after an error, so a failed first load shows the empty text instead of a blank
        // list.
        if (records.isEmpty()) {
            listView.setEmptyText(getString(R.string.call_history_empty_content));
        } else {
            listView.showDataView();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        load(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        load(false);
    }

    /** Calls the other party back: the callee of an outgoing call, the caller of an incoming one. */
    @Override
    public void onItemClick(View contentView, CallRecord data, int position) {
        String number = data.isCallOut() ? data.getCalleeNbr() : data.getCallerNbr();
        if (StringUtils.hasLength(number)) {
            PhoneUtils.callHbyPhone(this, number);
        }
    }

    @Override
    public void onItemLongClick(View contentView, CallRecord data, int position) {
    }
}
