/*
 * Searches contacts by keyword in pages and calls the tapped contact, using a list view passed in
 * by its creator. doSearch stores the keyword, clears the shown rows and starts a refresh fetch. A
 * pull-up fetches further pages with the same stored keyword. Each fetch runs as a CallSearchTask
 * built with this object, and starting one cancels the previous one. setContactData creates the
 * contact adapter on first use and later only replaces its items.
 */
package com.elvania.crm.activity.call;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.isales.saas.crm.R;
import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;
import com.elvania.crm.adapter.call.CallContactAdapter;
import com.elvania.crm.data.model.call.CallContact;
import com.elvania.crm.data.model.call.CallContactPage;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.util.PhoneUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.search.BaseSearchUtil;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class CallSearchActivity extends BaseSearchUtil {
    /**
     * The last search text, reused by onPullUpToRefresh to ask for more pages.
     */
    private String keyWords;

    private Context mContext;

    private CallContactAdapter callContactAdapter;

    PullToRefreshListView contactListView;

    RequestResult<CallContactPage> remoteContactDataRequestResult;

    AsyncTask<Void, Void, Integer> remoteContactDataTask;

    List<CallContact> contactList = new ArrayList<CallContact>();

    CallContactPage callContactPage;
    /**
     * 当前请求的联系人页码
     */
    int curContactPage = 1;

    public CallSearchActivity() {
    }

    /**
     * The no-argument constructor leaves mContext and contactListView null, while setContactData
     * and onItemClick rely on them.
     */
    public CallSearchActivity(Context mContext, PullToRefreshListView contactListView) {
        this.mContext = mContext;
        this.contactListView = contactListView;
    }

    final void setContactData() {
        if (callContactAdapter == null) {
            callContactAdapter = new CallContactAdapter(contactList, R.layout.call_contact_item);
            contactListView.setAdapter(callContactAdapter);
        } else {
            callContactAdapter.setItems(contactList);
        }
    }

    private void goBack() {
    }

    /**
     * A null or empty keyword starts nothing and leaves any running task alone. Otherwise the
     * previous task is cancelled first.
     */
    private void loadContactRemoteData(boolean isRefresh, final String keyword) {
        if (StringUtils.hasLength(keyword)) {
            if (remoteContactDataTask != null) {
                remoteContactDataTask.cancel(true);
            }
            remoteContactDataTask = NBSAsyncTaskInstrumentation.execute(new CallSearchTask(CallSearchActivity.this,
                    isRefresh, keyword), new Void[]{});
        }
    }

    protected void onStop() {
        if (remoteContactDataTask != null) {
            remoteContactDataTask.cancel(true);
        }
    }

    /**
     * A pull-down does nothing; new results come only from doSearch.
     */
    @Override
    public void onPullDownToRefresh() {
    }

    @Override
    public void onPullUpToRefresh() {
        loadContactRemoteData(false, keyWords);
    }

    /**
     * List positions are one ahead of adapter rows. Position 1 maps to item 0, and position 0 is
     * ignored. A position past the last item is ignored as well.
     */
    @Override
    public void onItemClick(int position) {
        super.onItemClick(position);
        int realPosition = position - 1;
        if (position > 0 && realPosition < callContactAdapter.getCount()) {

            CallContact data = callContactAdapter.getItem(realPosition);
            if (data != null) {
                String telNumber = null;
                // The company phone is tried first, then phone, then tel. tel is used even when it
                // is empty.
                if (StringUtils.hasLength(data.getCompTel())) {
                    telNumber = data.getCompTel();
                } else if (StringUtils.hasLength(data.getPhone())) {
                    telNumber = data.getPhone();
                } else {
                    telNumber = data.getTel();
                }
                PhoneUtils.callHbyPhone((FragmentActivity)mContext, telNumber);
            }
        }
    }

    @Override
    public void doSearch(String searchContent) {
        super.doSearch(searchContent);
        this.keyWords = searchContent;
        if (callContactAdapter != null) {
            // The old rows are cleared before the new search starts, so they do not stay on screen
            // while it runs.
            callContactAdapter.setItems(null);
        }
        loadContactRemoteData(true, keyWords);
    }
}
