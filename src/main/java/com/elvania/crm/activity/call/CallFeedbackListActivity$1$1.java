package com.elvania.crm.activity.call;

import com.google.gson.reflect.TypeToken;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.call.CallHistoryPage;

/**
 * Holds the full generic type Result<CallHistoryPage> so Gson can parse that response shape.
 */
class CallFeedbackListActivity$1$1 extends TypeToken<Result<CallHistoryPage>> {
    final CallFeedbackListActivity$1 owner;

    CallFeedbackListActivity$1$1(CallFeedbackListActivity$1 owner) {
        this.owner = owner;
    }
}
