/*
 * Binds employees into a letter-sorted contacts list with a pinned section header, in one of two
 * modes picked by module. In any module other than the address book, each row shows a checkbox
 * whose state comes from selectedEmps, and clicks are left to the list. In the address book, the
 * checkbox is hidden and each row gets its own listener, which either dials the employee or opens
 * their dynamic page, depending on isShowPhoneNumber. The base SortAdapter holds the items and the
 * sorted models, which getView and getSuspendingText read by position.
 */
package com.elvania.crm.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.isales.saas.crm.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.elvania.crm.activity.dynamic.UserDynamicActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.PhoneUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.UserIconUtil;
import com.elvania.crm.util.call.CallUtil;
import com.elvania.crm.widget.sortlist.SortAdapter;
import com.elvania.crm.widget.sortlist.SortModel;
import com.elvania.crm.widget.sortlist.SuspendingHeaderListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示所有的联系人的List的适配器
 */
public class ContactsAdapter extends SortAdapter<Employee> implements SuspendingHeaderListView.PinnedHeaderAdapter {

    /**
     * Compared with Common.Module.ADDRESSBOOK's value in getView to choose between the selection
     * layout and the address-book layout.
     */
    private int module;
    private Activity activity;
    /**
     * When true, the signed-in user's own row (id equal to DataUtils.getUserId()) gets an
     * invisible checkbox in selection mode.
     */
    private boolean exceptme;
    /**
     * Fixed at construction; when true, every newly inflated row has its root padding set to zero.
     */
    private boolean isSearch;
    private int headCount = 1;
    private int mLocationPosition = -1;
    /**
     * Membership is checked with contains, so selection depends on Employee.equals; the adapter
     * keeps its own list instance.
     */
    private ArrayList<Employee> selectedEmps = new ArrayList<Employee>();
    /**
     * Read only in address-book mode, where it decides whether the number line is filled and
     * whether a click dials or opens the dynamic page.
     */
    private boolean isShowPhoneNumber;

    /**
     * Returns the live list, not a copy, so changes a caller makes show up in the next getView.
     */
    public ArrayList<Employee> getSelectedEmps() {
        return selectedEmps;
    }

    /**
     * Copies the given employees into the adapter's own list; passing null just clears the
     * selection.
     */
    public void setSelectedEmps(ArrayList<Employee> selectedEmps) {
        this.selectedEmps.clear();
        if (selectedEmps != null) {
            this.selectedEmps.addAll(selectedEmps);
        }
    }

    public void setIsShowPhoneNumber(boolean isShowPhoneNumber) {
        this.isShowPhoneNumber = isShowPhoneNumber;
    }

    public ContactsAdapter(Activity activity, List<Employee> dataList, int module, boolean exceptme, boolean isSearch) {
        this.activity = activity;
        this.module = module;
        this.exceptme = exceptme;
        this.isSearch = isSearch;
        super.setItems(dataList);
    }

    /**
     * The module is stored before the items reach the base class, so the new items and the new
     * mode are set together.
     */
    public void setItems(List<Employee> items, int module) {
        this.module = module;
        super.setItems(items);
    }

    @Override
    public String getSuspendingText(int position) {
        // Reads the base class's sorted model at this position; its sort letters are the pinned
        // header text, or null when there is no model.
        SortModel<Employee> model = modelItems.get(position);
        return model != null ? model.getSortLetters() : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Holder reuse: views are looked up once per inflated row and kept in its tag, so a
        // recycled row skips findViewById.
        if (convertView == null) {
            convertView = MainApplication.getInstance().getInflater().inflate(R.layout.contacts_list_item_all, null);
            viewHolder = new ViewHolder();
            viewHolder.data = convertView.findViewById(R.id.item_data);
            viewHolder.tvIndex = convertView.findViewById(R.id.tv_index);
            viewHolder.tvName = convertView.findViewById(R.id.contacts_name);
            viewHolder.tvNumber = convertView.findViewById(R.id.contacts_number);
            viewHolder.tvEmpHeader = convertView.findViewById(R.id.tv_emp_header);
            viewHolder.empHeader = convertView.findViewById(R.id.emp_header);
            viewHolder.llHeader = convertView.findViewById(R.id.ll_header);
            viewHolder.cbSelect = convertView.findViewById(R.id.iv_lock);
            viewHolder.imgLine = convertView.findViewById(R.id.img_index_line);
            viewHolder.rootLayout = convertView.findViewById(R.id.contacts_list_item_layout);
            if (this.isSearch) {
                viewHolder.rootLayout.setPadding(0, 0, 0, 0);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        shouldIndexShow(viewHolder.tvIndex, position, viewHolder.imgLine);
        // getItem may return null; the row is then returned with only its index state updated and
        // its other views left from earlier use.
        Employee employee = getItem(position);
        if (employee != null) {
            String empName = employee.getDisplayName();
            Long empId = employee.getId();
            viewHolder.tvName.setText(empName);
            UserIconUtil.getUserIcon(empId, empName, viewHolder.empHeader, viewHolder.tvEmpHeader);
            if (module != Common.Module.ADDRESSBOOK.getValue()) { // 不是通讯录
                // Example: with exceptme true and the signed-in user's id 42, only row 42 hides
                // its checkbox; every other row shows it.
                if (exceptme && empId.equals(DataUtils.getUserId())) {
                    viewHolder.cbSelect.setVisibility(View.INVISIBLE);
                } else {// 默认显示
                    viewHolder.cbSelect.setVisibility(View.VISIBLE);
                }
                // A selected row is checked and gets the selected background colour; otherwise it
                // is unchecked and uses the normal list background.
                if (selectedEmps.contains(employee)) {
                    viewHolder.cbSelect.setChecked(true);
                    convertView.setBackgroundResource(R.color.common_list_selected);
                } else {
                    viewHolder.cbSelect.setChecked(false);
                    convertView.setBackgroundResource(R.drawable.bg_list_active);
                }
                // A row recycled from the address book drops its click listener, so a click goes
                // to the list again.
                convertView.setOnClickListener(null);
                convertView.setClickable(false);
            } else { // 是通讯录界面，隐藏选择框
                viewHolder.cbSelect.setVisibility(View.GONE);
                // A new listener bound to this row's employee is set on every bind, so a recycled
                // row never acts on the employee it showed before.
                convertView.setOnClickListener(new MyOnClickListener(employee));
                String tel = employee.getPhone();
                String mobile = employee.getMobile();
                // When isShowPhoneNumber is false, the number view is not touched, so its
                // visibility and text stay as the layout or an earlier binding left them.
                if (isShowPhoneNumber) {
                    viewHolder.tvNumber.setVisibility(View.VISIBLE);
                    // The office phone wins over the mobile; when neither has a value, the text
                    // is cleared.
                    if (StringUtils.hasLength(tel)) {
                        viewHolder.tvNumber.setText(StringUtils.formatPhoneNumber(tel));
                    } else if (StringUtils.hasLength(mobile)) {
                        viewHolder.tvNumber.setText(StringUtils.formatPhoneNumber(mobile));
                    } else {
                        viewHolder.tvNumber.setText("");
                    }
                }
            }
        }
        return convertView;
    }

    @Override
    protected String getName(Employee item) {
        return item.getDisplayName();
    }

    public class ViewHolder {
        View data;
        TextView tvName;
        TextView tvIndex;
        TextView tvNumber;
        TextView tvEmpHeader;
        ImageView empHeader;
        ImageView imgLine;
        TextView groupName;
        LinearLayout llHeader;
        CheckBox cbSelect;
        LinearLayout rootLayout;
    }

    /**
     * Click handler for address-book rows; it holds the row's employee and reads the adapter's
     * isShowPhoneNumber at click time, not at bind time.
     */
    class MyOnClickListener implements View.OnClickListener {

        private Employee employee;

        public MyOnClickListener(Employee employee) {
            this.employee = employee;
        }

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            if (ContactsAdapter.this.isShowPhoneNumber) {
                String callNumber = CallUtil.getEmpPhone(employee);
                if (StringUtils.hasLength(callNumber)) {
                    // The activity is cast to FragmentActivity here, so with numbers shown the
                    // adapter must be built with a FragmentActivity; an empty number makes the
                    // click do nothing.
                    PhoneUtils.callHbyPhone((FragmentActivity) activity, callNumber);
                }
            } else {
                Intent intent = new Intent(activity, UserDynamicActivity.class);
                // The extra carries employee.getUserId(), not the getId() value used for icons and
                // the current-user check.
                intent.putExtra("userId", employee.getUserId());
                activity.startActivity(intent);
            }
            NBSEventTraceEngine.onClickEventExit();
        }

    }
}
