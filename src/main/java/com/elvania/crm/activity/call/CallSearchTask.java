/*
 * Loads one page of call contacts that match a keyword and writes it into fields of
 * CallSearchActivity. doInBackground sets the page number and makes a synchronous request. It
 * stores the raw reply on the activity and returns the reply's code. onPostExecute runs on the UI
 * thread: it stops the refresh spinner, then either reports the error or merges the page into
 * contactList. Whenever a load-more fails or comes back empty, it steps the page counter back and
 * redraws the list through setContactData.
 */
package com.elvania.crm.activity.call;

import android.os.AsyncTask;

import com.elvania.crm.data.model.call.CallContact;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.CollectionUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.Utils;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the server for a page of the call contacts that match the keyword: page 1 on a refresh,
 * which replaces the rows, else the next page, which is added below them.
 */
class CallSearchTask extends AsyncTask<Void, Void, Integer> {

    private final CallSearchActivity activity;
    private final boolean isRefresh;
    private final String keyword;

    CallSearchTask(CallSearchActivity activity, boolean isRefresh, String keyword) {
        this.activity = activity;
        this.isRefresh = isRefresh;
        this.keyword = keyword;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // The page is set before the request. Example: with page 3 shown, a load-more asks for
        // page 4, and onPostExecute steps back to 3 if that request fails or returns nothing.
        activity.curContactPage = isRefresh ? 1 : activity.curContactPage + 1;
        Map<String, String> map = new HashMap<String, String>();
        map.put("keyword", keyword);
        map.put("curPage", String.valueOf(activity.curContactPage));
        // Page size comes from DisplayUtil.loadPageSize; the keyword is sent as given.
        map.put("pageCount", String.valueOf(DisplayUtil.loadPageSize));
        activity.remoteContactDataRequestResult = HttpRequestProxy.getInstance().requestSync(
                new CallContactPageToken(this).getType(), R.string.action_call_searchContacts, map, false);
        return activity.remoteContactDataRequestResult.getCode();
    }

    @Override
    protected void onPostExecute(Integer code) {
        activity.contactListView.onRefreshComplete();
        // A failed refresh leaves the counter at 1, since it was already reset, and keeps the old
        // rows.
        if (code != RequestResult.CODE_SUCCESS) {
            if (!isRefresh) {
                activity.curContactPage -= 1;
            }
            Utils.handleError(activity.contactListView.getContext(), code);
            return;
        }
        activity.callContactPage = activity.remoteContactDataRequestResult.getResult();
        List<CallContact> page = activity.callContactPage == null ? null : activity.callContactPage.getContactList();
        if (isRefresh) {
            // A refresh replaces the list object itself. A missing page becomes a new empty list,
            // so the isEmpty check below always has a list to read.
            activity.contactList = page == null ? new ArrayList<CallContact>() : page;
        } else if (CollectionUtils.isNotEmpty(page)) {
            activity.contactList.addAll(page);
        } else {
            // nothing more: the next pull asks for the same page again
            activity.curContactPage -= 1;
        }
        // The list is redrawn after every successful reply, and a toast follows whenever the
        // result is empty.
        activity.setContactData();
        if (activity.contactList.isEmpty()) {
            Utils.showToast(R.string.call_search_empty);
        }
    }
}
