/*
 * Click listener that finishes the given AuthzAppActivity, with the call wrapped in the click
 * trace enter and exit calls.
 */
package com.elvania.crm.activity;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

class FinishClickListener implements View.OnClickListener {

	final AuthzAppActivity activity;

	FinishClickListener(AuthzAppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		activity.finish();
		NBSEventTraceEngine.onClickEventExit();
	}
}
