package com.elvania.crm.activity.call;

import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;

/**
 * The user's calls that have a feedback, a page at a time; a tapped call is called back.
 */
public class CallFeedbackListActivity extends CallDetailActivity {

    @Override
    void load(boolean reload) {
        NBSAsyncTaskInstrumentation.execute(new CallFeedbackLoadTask(this, reload));
    }

    @Override
    String pageUrl(int page) {
        return super.pageUrl(page) + "&feedback=1";
    }
}
