package com.elvania.crm.activity.call;

import android.os.AsyncTask;

import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.call.CallHistoryPage;
import com.elvania.crm.retrofit.RequestResult;

import java.lang.reflect.Type;

/**
 * Fetches one page of a call list's records for its activity: page 1 on a reload, else the page
 * after the last one shown.
 */
class CallHistoryLoadTask extends AsyncTask<Void, Void, Result<CallHistoryPage>> {
    final CallDetailActivity activity;
    final boolean reload;
    final int page;

    CallHistoryLoadTask(CallDetailActivity activity, boolean reload) {
        this.activity = activity;
        this.reload = reload;
        this.page = reload ? 1 : activity.curPage + 1;
    }

    Type resultType() {
        return new CallHistoryLoadToken(this).getType();
    }

    @Override
    protected Result<CallHistoryPage> doInBackground(Void... params) {
        return new RequestResult<CallHistoryPage>(activity.pageUrl(page)).getResult(resultType());
    }

    @Override
    protected void onPostExecute(Result<CallHistoryPage> result) {
        activity.showPage(reload, page, result);
    }
}
