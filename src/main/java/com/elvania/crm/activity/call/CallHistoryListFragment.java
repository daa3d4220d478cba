/*
 * Shows the user's call history as a paged pull-to-refresh list and calls the other party when a
 * row is tapped. Pages are fetched in loadRemoteData by an AsyncTask. Its doInBackground resets or
 * advances curPage and runs the request. Its onPostExecute merges the page into dataList, picks
 * the data or empty view, and calls setData to push the rows to the adapter. Starting a fetch
 * cancels the one before it. Page 1 is reloaded on a pull-down, on a tap of the error view, on the
 * local add-contact action and on a call-status broadcast with status 2. Scroll events go to an
 * optional ScrollTabHolder, tagged with this fragment's position.
 */
package com.elvania.crm.activity.call;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.isales.saas.crm.R;
import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.elvania.crm.adapter.call.CallHistoryListAdapter;
import com.elvania.crm.data.LoadRefreshType;
import com.elvania.crm.data.constant.CRMBaseConstant;
import com.elvania.crm.data.constant.CallConstant;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.User;
import com.elvania.crm.data.model.UserContext;
import com.elvania.crm.data.model.call.CallHistoryPage;
import com.elvania.crm.data.model.call.CallRecord;
import com.elvania.crm.listener.pagescroll.ScrollTabHolder;
import com.elvania.crm.receiver.call.CallBroadcastReceiver;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.CollectionUtils;
import com.elvania.crm.util.Constants;
import com.elvania.crm.util.NetWorkUtils;
import com.elvania.crm.util.PhoneUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.empty.BaseEmptyView.EmptyViewListener;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase.Mode;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView.OnHeaderScrollListener;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CallHistoryListFragment extends BaseCallFragment implements ViewPager.OnPageChangeListener,
                PullToRefreshBase.OnRefreshListener2<ListView>, SwipeLayoutAdapter.ItemClickListener<CallRecord> {
    PullToRefreshListView callHistoryListView;

    private CallHistoryListAdapter callHistoryListAdapter;

    /**
     * Replaced by a new request object on every fetch, so it only ever holds the latest one.
     */
    RequestResult<CallHistoryPage> remoteDataRequestResult;

    /**
     * The most recent fetch, kept so that the next fetch and onDestroy can cancel it.
     */
    AsyncTask<Void, Void, Integer> remoteDataTask;

    /**
     * Rows from every page loaded so far. A refresh clears it, a load-more appends to it, and
     * setData hands the same list to the adapter.
     */
    List<CallRecord> dataList = new ArrayList<CallRecord>();

    private int iconId;

    /**
     * The last page that came back with data. Empty or failed responses leave it unchanged.
     */
    CallHistoryPage callHistory;

    private Context mContext;

    /**
     * 当前请求的页码
     */
    int curPage = 1;

    /**
     * May be null; scroll forwarding and the placeholder header are then skipped.
     */
    private ScrollTabHolder mHolder;

    /**
     * Sent along with every scroll and header-scroll event forwarded to mHolder.
     */
    private int fragmentPosition;

    private CallStatusReceiver callStatusReceiver;

    private IntentFilter intentFilter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init must run first: it sets mContext, which the registration below needs.
        init();

        callStatusReceiver = new CallStatusReceiver();
        intentFilter = new IntentFilter("intent.action.call");
        // The receiver only hears broadcasts sent through LocalBroadcastManager in this process,
        // and onDestroy unregisters it.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(callStatusReceiver, intentFilter);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.call_history_list;
    }

    @Override
    protected void findView(View contentView) {
        super.findView(contentView);

        callHistoryListView = (PullToRefreshListView)contentView.findViewById(R.id.xlv_call_history);
        // The default empty view must exist here, because getEmptyView() is given a listener
        // further down.
        callHistoryListView.setDefaultEmptyView();
        // 设置列表的背景透明
        callHistoryListView.getRefreshableView().setCacheColorHint(0);

        // Both pull directions are enabled. A pull-down goes to onPullDownToRefresh, which
        // reloads, and a pull-up goes to onPullUpToRefresh, which loads the next page.
        callHistoryListView.setMode(Mode.BOTH);
        callHistoryListView.setOnRefreshListener(this);

        callHistoryListView.setSelected(true);

        // Tapping the error empty view retries from page 1.
        callHistoryListView.getEmptyView().setEmptyViewListener(new EmptyViewListener() {

            @Override
            public void onErrorViewClick(BaseEmptyView view) {
                loadRemoteData(true);
            }
        });

        callHistoryListView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mHolder != null) {
                    mHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, getFragmentPosition());
                }

            }
        });

        callHistoryListView.setOnHeaderScrollListener(new OnHeaderScrollListener() {

            @Override
            public void onHeaderScroll(boolean isRefreshing, boolean isTop, int value) {
                // Header movement is forwarded only while the list is at its top.
                if (mHolder != null && isTop) {
                    mHolder.onHeaderScroll(isRefreshing, value, getFragmentPosition());
                }
            }
        });

        // mHolder must be set before findView runs, or no placeholder header is added.
        setListHeader();
    }

    private void init() {
        mContext = getActivity();
        loadRemoteData(true);
    }

    /**
     * The first call creates the adapter over dataList, with this fragment as the click listener.
     * Later calls give the same list to setItems.
     */
    final void setData() {
        if (callHistoryListAdapter == null) {
            callHistoryListAdapter = new CallHistoryListAdapter((Activity)mContext, dataList, this);
            callHistoryListView.setAdapter(callHistoryListAdapter);
        } else {
            callHistoryListAdapter.setItems(dataList);
        }
    }

    /**
     * isRefresh true reloads from page 1, and false asks for the page after curPage.
     */
    private void loadRemoteData(boolean isRefresh) {
        if (remoteDataTask != null) {
            // A cancelled task's result is not applied, because onPostExecute checks isCancelled
            // before touching the list.
            remoteDataTask.cancel(true);
        }
        remoteDataTask = NBSAsyncTaskInstrumentation.execute(new AsyncTask<Void, Void, Integer>() {

            LoadRefreshType loadRefreshType;

            Result<CallHistoryPage> callRecordResult;

            boolean isLocal = false;

            // An anonymous class cannot take constructor arguments, so init stores the load type
            // and returns this so it can be chained into execute.
            public AsyncTask<Void, Void, Integer> init(boolean isRefresh) {
                loadRefreshType = isRefresh ? LoadRefreshType.REFRESH : LoadRefreshType.LOAD_MORE;
                return this;
            }

            // The refresh indicator is stopped first, even for a cancelled task. After that there
            // are three cases: a result with data, a result without data, and no result at all.
            protected void onPostExecute(Integer result) {
                callHistoryListView.onRefreshComplete();
                if (!this.isCancelled()) {
                    boolean hasData = true;
                    if (callRecordResult != null) {
                        if (callRecordResult.data != null) {
                            callHistory = callRecordResult.data;
                            // A reload starts the rows again from page 1.
                            if (LoadRefreshType.REFRESH.equals(loadRefreshType)) {
                                dataList.clear();
                            }
                            // Each record shows one number: the caller's if it has one, otherwise
                            // the callee's. For example, a record with an empty caller and callee
                            // 10086 shows 10086.
                            List<CallRecord> pageRecords = callHistory.getData();
                            if (pageRecords != null) {
                                for (CallRecord record : pageRecords) {
                                    if (StringUtils.hasLength(record.getCallerNbr())) {
                                        record.setItemNumber(record.getCallerNbr());
                                    } else {
                                        record.setItemNumber(record.getCalleeNbr());
                                    }
                                }
                            }

                            // An empty page keeps any rows already loaded, so a load-more past the
                            // end still shows the data view. The empty text appears only when no
                            // rows are held at all.
                            if (callHistory != null && CollectionUtils.isNotEmpty(pageRecords)) {
                                dataList.addAll(pageRecords);
                            } else {
                                if (dataList == null || dataList.size() == 0) {
                                    hasData = false;
                                }
                            }

                            if (hasData) {
                                callHistoryListView.showDataView();
                            } else {
                                callHistoryListView.setEmptyText(getString(R.string.call_history_empty_content));
                            }

                            // This runs even when the page is empty, so that a refresh hands the
                            // adapter the cleared list.
                            setData();

                        } else {
                            if (dataList == null || dataList.size() == 0) {
                                hasData = false;
                            }
                            if (hasData) {
                                callHistoryListView.showDataView();
                            } else {
                                callHistoryListView.setEmptyText(getString(R.string.call_history_empty_content));
                            }

                            Utils.handleError(mContext, result);
                        }
                    } else {
                        if (dataList == null || dataList.size() == 0) {
                            hasData = false;
                        }
                        if (hasData) {
                            callHistoryListView.showDataView();
                        } else {
                            if (!isLocal) {
                                callHistoryListView.setEmptyText(getString(R.string.sync_error_txt), getString(R.string.click_sync));
                            } else {
                                callHistoryListView.setEmptyText(getString(R.string.call_history_empty_content));
                            }
                        }
                        if (!isLocal) {
                            Utils.handleError(mContext, result);
                        }
                    }
                }
            };

            @Override
            protected Integer doInBackground(Void... params) {
                // This code is returned unchanged when no result is parsed.
                int resultCode = Constants.ERROR_REQUESTDATA_NONET;

                // 是否需要重新更新数据
                boolean isReload = true;

                // curPage changes before the request is sent; a failed load-more takes it back
                // below.
                if (LoadRefreshType.REFRESH.equals(loadRefreshType)) {
                    isReload = true;
                    curPage = 1;
                } else if (LoadRefreshType.LOAD_MORE.equals(loadRefreshType)) {
                    isReload = false;
                    curPage = curPage + 1;
                }

                UserContext userContext = UserContext.getDefaultInstance();
                // The flag is set again here, so from this point only network availability decides
                // what is passed to setIsReload.
                isReload = true;
                if (!NetWorkUtils.isNetworkAvailable()) {
                    isReload = false;
                }

                // The URL is the server address, the call-record path and a query. For example,
                // page 3 gives "...?user=<user name>&page=3&moduleType=" followed by the customer
                // module constant.
                String url = User.getServerAddress()
                         + CallConstant.REQUEST_CALL_RECORD_LIST + "?user=%s&page=%d&moduleType=%d";
                url = String.format(url, userContext.getUserName(),
                        curPage, CRMBaseConstant.MODULE_TYPE_CUSTOMER);

                // The token supplies the full generic type, which a class literal cannot, so that
                // the result is typed as Result<CallHistoryPage>.
                Type type = new CallHistoryPageToken().getType();

                remoteDataRequestResult = new RequestResult<CallHistoryPage>(url);
                remoteDataRequestResult.setIsReload(isReload);

                // This runs on the worker thread, so the request does not block the UI.
                callRecordResult = remoteDataRequestResult.getResult(type);

                if (callRecordResult != null) {
                    resultCode = callRecordResult.resultCode;
                }
                // Example: with curPage at 2, a load-more sets it to 3. If no data comes back, it
                // drops back to 2, so the next pull-up asks for page 3 again.
                if ((callRecordResult == null || callRecordResult.data == null) && LoadRefreshType.LOAD_MORE.equals(loadRefreshType)) {
                    curPage = curPage - 1;
                }

                return resultCode;
            }

        }.init(isRefresh), new Void[]{});

    }

    /**
     * The title comes from the application context, so it does not depend on the fragment being
     * attached.
     */
    @Override
    public String getTitle() {
        return MainApplication.getInstance().getContext().getString(
                        R.string.call_history_record_title);
    }

    @Override
    public int getIconId() {
        return iconId;
    }

    @Override
    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Selection is only reported to the trace engine; it triggers no loading.
        NBSEventTraceEngine.onPageSelectedEnter(position, this);
        NBSEventTraceEngine.onPageSelectedExit();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadRemoteData(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadRemoteData(false);
    }

    /**
     * Dials the other party: the callee for outgoing calls and the caller for incoming ones. A
     * record without that number dials nothing.
     */
    @Override
    public void onItemClick(View contentView, CallRecord data, int position) {
        if (data != null) {
            String calleeNbr = null;
            if (data.isCallOut()) {
                calleeNbr = data.getCalleeNbr();
            } else {
                calleeNbr = data.getCallerNbr();
            }

            if (!StringUtils.hasLength(calleeNbr)) {
                return;
            }

            // The hosting activity must be a FragmentActivity, or this cast fails.
            PhoneUtils.callHbyPhone((FragmentActivity)mContext, calleeNbr);
        }
    }

    @Override
    public void onItemLongClick(View contentView, CallRecord data, int position) {

    }

    /**
     * The receiver is unregistered and the in-flight fetch is cancelled, so that a late result
     * does not update the destroyed list.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (callStatusReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(callStatusReceiver);
        }

        if (remoteDataTask != null) {
            remoteDataTask.cancel(true);
        }
    }

    /**
     * The add-contact action, which getActionsLocal asks for, reloads the list from page 1.
     */
    @Override
    protected void onBroadcastReceive(String action, Bundle data) {
        super.onBroadcastReceive(action, data);

        if (StringUtils.hasLength(action)) {
            switch (action) {
                case "com.elvania.crm.ACTION_ADD_CONTACT":
                    loadRemoteData(true);
                    break;
            }
        }
    }

    /**
     * These are the local actions this fragment asks to receive in onBroadcastReceive.
     */
    @Override
    protected List<String> getActionsLocal() {
        List<String> actions = new ArrayList<String>();
        actions.add("com.elvania.crm.ACTION_ADD_CONTACT");
        return actions;
    }

    /**
     * Only a height of 0 does anything: 10 ms later the list jumps to its first row. Any other
     * height is ignored.
     */
    @Override
    public void adjustScroll(int scrollHeight) {
        if (scrollHeight == 0 && callHistoryListView != null) {
            callHistoryListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callHistoryListView.getRefreshableView().setSelection(0);
                }
            }, 10);
        }
    }

    @Override
    public void setFragmentPosition(int fragmentPosition) {
        this.fragmentPosition = fragmentPosition;
    }

    @Override
    public int getFragmentPosition() {
        return fragmentPosition;
    }

    @Override
    public void setScrollTabHolder(ScrollTabHolder mHolder) {
        this.mHolder = mHolder;
    }

    /**
     * The empty LinearLayout is as tall as mHolder's header height and sits at the top of the list
     * above the call rows.
     */
    @Override
    public void setListHeader() {
        if (mHolder != null) {
            View placeHolderView = new LinearLayout(getActivity());
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, mHolder.getHeaderHeight());
            placeHolderView.setLayoutParams(params);
            callHistoryListView.getRefreshableView().addHeaderView(placeHolderView);
        }
    }

    @Override
    public int getFirstVisiblePosition() {
        return callHistoryListView.getRefreshableView().getFirstVisiblePosition();
    }

    /**
     * Reloads page 1 when the action is "intent.action.call" and the status is 2. A missing status
     * extra defaults to 2, so such a broadcast also reloads.
     */
    class CallStatusReceiver extends CallBroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                final String callAction = intent.getAction();

                if ("intent.action.call".equals(callAction)) {
                    final int status = intent.getIntExtra("call_status_key", 2);
                    switch (status) {
                        case 2:
                            loadRemoteData(true);
                            break;
                    }
                }
            }
        }
    }
}
