/*
 * Lists work-report tips in swipeable rows, where each row's content shows title, content and date
 * and opens the report detail for a result. The swiped-out action is labelled delete and shows a
 * confirm dialog before sending a deleteReports request with the report id. On success it shows a
 * toast and sends the local broadcast "com.action.workreport.info.update", and it does not change
 * items itself. A new delete request cancels any earlier one still held. getItems and setItems
 * share the caller's list reference rather than copying it.
 */
package com.elvania.crm.adapter.workreport;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.isales.saas.crm.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.elvania.crm.activity.workreport.WorkReportDetailActivity;
import com.elvania.crm.activity.workreport.WorkReportSearchFragment;
import com.elvania.crm.activity.workreport.WorkReportTipsFragment;
import com.elvania.crm.data.model.workreport.ScheduleWorkReport;
import com.elvania.crm.data.model.workreport.WorkReportTipsInfo;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.RetrofitError;

/**
 * createDialog takes a ScheduleWorkReport and is given a WorkReportTipsInfo, so the items are a
 * subtype of the adapter's type parameter.
 */
public class WorkReportTipsAdapter extends SwipeLayoutAdapter<ScheduleWorkReport> {

	/**
	 * The list passed in is kept by reference, so the caller's edits show here after
	 * notifyDataSetChanged.
	 */
	private List<WorkReportTipsInfo> items = new ArrayList<WorkReportTipsInfo>();

	private WorkReportSearchFragment searchFragment;

	private Fragment fragment;

	private FragmentActivity context;

	private boolean isMyReport; // 是否是我的报告

	private int currentPosition = -1;

	public WorkReportTipsAdapter(Fragment fragment, List<WorkReportTipsInfo> items, boolean isMyReport) {
		// The swipe base receives the content layout, the action layout and the window width.
		super(fragment.getContext(), R.layout.adapter_work_report_tips_item, R.layout.customer_list_action2, DisplayUtil.getWindowWidth());

		// The cast requires a FragmentActivity host, and the fragment must be attached, because
		// getActivity is null otherwise.
		this.context = (FragmentActivity) fragment.getActivity();
		// The inherited mContext is replaced with the activity, and the dialog and string lookups
		// below go through it.
		this.mContext = context;
		this.items = items;
		this.fragment = fragment;
		this.isMyReport = isMyReport;
	}

	public void setSearchFragment(WorkReportSearchFragment searchFragment) {
		this.searchFragment = searchFragment;
	}

	public List<WorkReportTipsInfo> getItems() {
		return items;
	}

	public void setItems(List<WorkReportTipsInfo> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public void setContentView(View contentView, int position, HorizontalScrollView parent) {
		super.setContentView(contentView, position, parent);
		TextView mTitleTv = (TextView) contentView.findViewById(R.id.work_report_tips_title);
		TextView mContentTv = (TextView) contentView.findViewById(R.id.work_report_tips_content);
		TextView mCreateDateTv = (TextView) contentView.findViewById(R.id.work_report_tips_createDate);
		// An empty title, content or date clears that view, so a recycled row keeps no other tip's text.
		final WorkReportTipsInfo reportTipsInfo = items.get(position);
		// The listener is replaced on each bind so a recycled row opens its current report. Using
		// startActivityForResult with REPORT_DETAIL sends the result to the fragment rather than
		// the activity.
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.startActivityForResult(new Intent(context, WorkReportDetailActivity.class)
						.putExtra("id", reportTipsInfo.getId()), WorkReportTipsFragment.REPORT_DETAIL);
			}
		});
		String titleStr = reportTipsInfo.getTitle();
		if (!TextUtils.isEmpty(titleStr)) {
			mTitleTv.setText(titleStr);
		} else {
			mTitleTv.setText("");
		}
		String contentStr = reportTipsInfo.getContent();
		if (!TextUtils.isEmpty(contentStr)) {
			mContentTv.setText(contentStr);
		} else {
			mContentTv.setText("");
		}
		String createDateStr = reportTipsInfo.getCreateDateStr();
		if (!TextUtils.isEmpty(createDateStr)) {
			mCreateDateTv.setText(createDateStr);
		} else {
			mCreateDateTv.setText("");
		}

	}

	@Override
	public void setActionView(View actionView, int position, HorizontalScrollView parent) {
		// The tip is captured per bind so the delete button acts on this row's report.
		final WorkReportTipsInfo info = items.get(position);
		TextView view = (TextView) actionView.findViewById(R.id.action_2);
		view.setText(R.string.delete);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createDialog(info);
			}
		});
	}

	private void createDialog(final ScheduleWorkReport report) {
		final ConfirmDialog confirmDialog = new ConfirmDialog(mContext);
		confirmDialog.setMessageText(mContext.getString(R.string.work_report_delete_tip));
		confirmDialog.setCenter(true);
		confirmDialog.setmCancelText(mContext.getString(R.string.cancel));
		confirmDialog.setShowConfirm(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSEventTraceEngine.onClickEventEnter(view, this);
				// The dialog is dismissed before the request begins and its progress dialog
				// appears.
				confirmDialog.dismiss();
				delWorkReport(report);
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		confirmDialog.show();
	}

	/**
	 * 是否是草稿
	 * 
	 * @param draft
	 * @return
	 */
	private boolean isDraft(String draft) {
		// Only the exact string "0" counts as a draft, and null or any other value returns false.
		boolean isDraft = true;
		if ("0".equals(draft)) {
			isDraft = true;
		} else {
			isDraft = false;
		}
		return isDraft;
	}

	private void removeWorkReport(ScheduleWorkReport workReport) {
		// A null list or null report leaves everything unchanged. Removal matches by the element's
		// equals, and the view is refreshed afterwards.
		if (items == null) {
			return;
		}
		if (workReport == null) {
			return;
		}
		items.remove(workReport);
		this.notifyDataSetChanged();
	}

	/**
	 * Holds the pending delete call so that a later delete can cancel it.
	 */
	RequestResult<Object> deleteRequestResult;

	private void delWorkReport(final ScheduleWorkReport workReport) {
		if (deleteRequestResult != null) {
			deleteRequestResult.cancle();
			deleteRequestResult = null;
		}
		// Each of the three callbacks dismisses this progress dialog.
		Utils.showDialog(null);
		HashMap<String, String> map = new HashMap<String, String>();
		// String concatenation turns the id into text for the form map, and a null id becomes
		// "null".
		map.put("ids", workReport.getId() + "");

		deleteRequestResult = HttpRequestProxy.getInstance().request(Object.class, R.string.action_work_report_deleteReports, map, new SubRequestCallback<Object>() {
			@Override
			public void success(Object result) {
				// items is not changed on success, so the row stays until the list is reset.
				Utils.dismissDialog();
				Utils.showToast(mContext.getResources().getString(R.string.work_report_delete_success));

				Intent intent = new Intent();
				intent.setAction("com.action.workreport.info.update");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

			}

			@Override
			public void responseError(int resultCode, String errorMessage) {
				// Errors only close the progress dialog, with no message shown.
				Utils.dismissDialog();
			}

			@Override
			public void serverFailure(RetrofitError error) {
				Utils.dismissDialog();
			}
		}, true);

	}

}
