/*
 * Lists the subtasks of one task by reusing TaskFragment2. The parent task id comes from the
 * fragment arguments and is sent as the id parameter of the subtask request action. The shared top
 * bar is hidden, and an empty result shows a no-data toast.
 */
package com.elvania.crm.activity.task;

import android.os.Bundle;
import android.view.View;

import com.isales.saas.crm.R;
import com.elvania.crm.fragment.TaskFragment2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TaskChildrenFragment extends TaskFragment2 {
	private long id;

	public static TaskChildrenFragment newInstance(Long id) {
		TaskChildrenFragment fragment = new TaskChildrenFragment();
		Bundle bundle = new Bundle();
		// The Long is unboxed when it is stored, so passing null throws a NullPointerException.
		bundle.putLong("id", id);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if (bundle != null) {
			// These fields are set before super is called, so they already hold the id when the
			// superclass code runs. If the key is absent, id falls back to -1 and parentId falls
			// back to 0.
			id = bundle.getLong("id", -1);
			parentId = bundle.getLong("id");
		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void findView(View contentView) {
		super.findView(contentView);
		contentView.findViewById(R.id.common_top_bar).setVisibility(View.GONE);
	}

	/**
	 * Left empty, so this fragment sets no task type.
	 */
	@Override
	protected void setCurrentType() {

	}

	@Override
	protected int getAction() {
		return R.string.action_task_get_subtask;
	}

	/**
	 * Both parameter forms carry only the id and ignore the refresh flag, so a refresh and any
	 * other load send the same request.
	 */
	@Override
	public Map<String, String> getFieldParams(boolean refresh) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("id", String.valueOf(id));
		return paramsMap;
	}

	@Override
	public List<NameValuePair> getParams(boolean refresh) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		return params;
	}

	@Override
	protected void tipsNoData() {
		showToast(R.string.common_no_data_tips);
	}

	public static interface OnEditChangeListener {
		public void beforeEdit();

		public void afterCancelEdit();

	}
}
