package com.elvania.crm.activity.call;

import com.google.gson.reflect.TypeToken;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.call.CallHistoryPage;

/**
 * Holds the full generic type Result<CallHistoryPage> for Gson parsing of responses.
 */
class CallDetailActivity$2$1 extends TypeToken<Result<CallHistoryPage>> {
    final CallDetailActivity$2 owner;

    CallDetailActivity$2$1(CallDetailActivity$2 owner) {
        this.owner = owner;
    }
}
