package com.elvania.crm.activity.call;

import com.google.gson.reflect.TypeToken;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.call.CallContactPage;

/**
 * Holds the full generic type Result<CallContactPage> so Gson can parse that response shape.
 */
class CallContactFragment$5$1 extends TypeToken<Result<CallContactPage>> {
    final CallContactFragment$5 owner;

    CallContactFragment$5$1(CallContactFragment$5 owner) {
        this.owner = owner;
    }
}
