/*
 * Captures Result<CallContactPage> as a Gson TypeToken, so the generic type survives erasure, and
 * keeps a reference to its creating task.
 */
package com.elvania.crm.activity.call;

import com.google.gson.reflect.TypeToken;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.call.CallContactPage;

class CallContactLoadToken extends TypeToken<Result<CallContactPage>> {
    final CallContactLoadTask owner;

    CallContactLoadToken(CallContactLoadTask owner) {
        this.owner = owner;
    }
}
