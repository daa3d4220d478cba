/*
 * Captures Result<CallHistoryPage> as a Gson TypeToken, so the generic type survives erasure, and
 * keeps a reference to its creating task.
 */
package com.elvania.crm.activity.call;

import com.google.gson.reflect.TypeToken;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.call.CallHistoryPage;

class CallFeedbackLoadToken extends TypeToken<Result<CallHistoryPage>> {
    final CallFeedbackLoadTask owner;

    CallFeedbackLoadToken(CallFeedbackLoadTask owner) {
        this.owner = owner;
    }
}
