/*
 * Binds each dynamic entry of a work report to a log row showing the creator's avatar and name, an
 * action text and the creation time. The row layout comes from getItemResource, and the row views
 * come from the BaseListAdapter holder.
 */
package com.elvania.crm.adapter.workreport;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.isales.saas.crm.R;
import com.elvania.crm.adapter.base.BaseListAdapter;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.dynamic.Dynamic;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.UserIconUtil;

import java.util.Date;
import java.util.List;
import java.util.Set;

public class WorkReportLogAdapter extends BaseListAdapter {
	private Set<Employee> mUsers;

	public WorkReportLogAdapter(Context context, List listData) {
		super(context, listData);
	}

	@Override
	public int getItemResource() {
		return R.layout.work_report_log_item;
	}

	@Override
	public View getItemView(int position, View convertView, final BaseListAdapter.ViewHolder holder) {
		final ImageView userImg = holder.getView(R.id.work_report_log_item_userImag);
		final TextView userTv = holder.getView(R.id.work_report_log_item_usertv);
		TextView userNameTv = holder.getView(R.id.work_report_log_item_name);
		TextView contentTv = holder.getView(R.id.work_report_log_item_content);
		TextView timeTv = holder.getView(R.id.work_report_log_item_time);
		// Every list element must be a Dynamic, or the cast throws ClassCastException.
		Dynamic dynamic = (Dynamic) getItem(position);
		String name = null;
		// name starts as null, so it is always looked up through DataUtils by creator id, and that
		// same name is passed to the icon helper.
		if (TextUtils.isEmpty(name)) {
			name = DataUtils.getEmployeeName(dynamic.getCreateBy());
		}
		UserIconUtil.getUserIcon(dynamic.getCreateBy(), name, userImg, userTv);
		// Only the item type "addWorkreport" shows the commit text, and every other type,
		// including null, shows the viewed text. Calling equals on the literal avoids a null
		// dereference.
		if ("addWorkreport".equals(dynamic.getItemTypeValue())) {
			contentTv.setText(R.string.work_report_commit_log);
		} else {
			contentTv.setText(R.string.work_report_look);
		}
		userNameTv.setText(name);
		// The stored date string is parsed and then reformatted by getDateStr3 for display.
		Date date = DateUtils.stringToDate(dynamic.getCreateDate());
		String dateStr = DateUtils.getDateStr3(date);
		timeTv.setText(dateStr);
		// The holder's views were filled in place, so the passed convertView is returned
		// unchanged.
		return convertView;
	}

}
