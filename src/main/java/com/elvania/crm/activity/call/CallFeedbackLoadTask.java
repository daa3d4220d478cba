/*
 * Loads a page exactly as CallHistoryLoadTask does, for a feedback list whose pageUrl adds
 * feedback=1; only the parse type token differs.
 */
package com.elvania.crm.activity.call;

import java.lang.reflect.Type;

/**
 * Fetches one page of the feedback list.
 */
class CallFeedbackLoadTask extends CallHistoryLoadTask {

    CallFeedbackLoadTask(CallFeedbackListActivity activity, boolean reload) {
        super(activity, reload);
    }

    @Override
    Type resultType() {
        return new CallFeedbackLoadToken(this).getType();
    }
}
