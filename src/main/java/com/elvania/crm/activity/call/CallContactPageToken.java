/*
 * Holds the generic type Result<CallContactPage> as a Gson TypeToken, along with the
 * CallSearchTask it is built with.
 */
package com.elvania.crm.activity.call;

import com.google.gson.reflect.TypeToken;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.call.CallContactPage;

class CallContactPageToken extends TypeToken<Result<CallContactPage>> {
    final CallSearchTask loadTask;
    CallContactPageToken(CallSearchTask task) {
        loadTask = task;
    }
}
