package com.elvania.crm.activity.call;

import java.lang.reflect.Type;

/**
 * Fetches one page of the feedback list.
 */
class CallFeedbackListActivity$1 extends CallDetailActivity$2 {

    CallFeedbackListActivity$1(CallFeedbackListActivity activity, boolean reload) {
        super(activity, reload);
    }

    @Override
    Type resultType() {
        return new CallFeedbackListActivity$1$1(this).getType();
    }
}
