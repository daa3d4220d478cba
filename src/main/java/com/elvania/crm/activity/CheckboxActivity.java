/*
 * Lets the user tick departments and hands back the ticked ids. The id list from the intent, or a
 * new empty one, is the one piece of state here: the adapter reads it on every bind and each tick
 * changes it. The department list starts empty and fills only when OrganizationDepartmentCallback
 * passes the server's reply to showDepartments, and confirm returns the same id list.
 */
package com.elvania.crm.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elvania.crm.data.model.Department;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Picks departments of the organisation with check boxes (extra and result "departmentIds",
 * an ArrayList of ids): all-select checks every one, confirm answers the checked ones.
 */
public class CheckboxActivity extends CommonNoTopBarActivity implements View.OnClickListener {

    RecyclerView mList;
    TextView mTopTitle;
    TextView mAllSelectTv;
    TextView mConfirmTv;

    private Unbinder unbinder;
    private final List<Department> departments = new ArrayList<Department>();
    /**
     * Shared by bind, tick and all-select. Ticks edit it in place, so confirm returns exactly what
     * the boxes showed last.
     */
    private ArrayList<Long> checked;

    @Override
    protected int getLayoutResID() {
        return R.layout.checkbox_picker;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void findView() {
        unbinder = ButterKnife.bind(this);
        mTopTitle.setText(R.string.picker_department);
        // A missing extra leaves it null, and the next lines replace that with an empty list so no
        // ids start ticked.
        checked = (ArrayList<Long>) getIntent().getSerializableExtra("departmentIds");
        if (checked == null) {
            checked = new ArrayList<Long>();
        }
        mList.setLayoutManager(new LinearLayoutManager(this));
        mList.setAdapter(new DepartmentAdapter());
        // Sends no params. The reply reaches the list only through the callback's success, so
        // until then the list is empty.
        HttpRequestProxy.getInstance().request(Result.class, R.string.action_organization_departments, null,
                new OrganizationDepartmentCallback(this), true);
    }

    @Override
    protected void setListener() {
        mAllSelectTv.setOnClickListener(this);
        mConfirmTv.setOnClickListener(this);
    }

    /**
     * Replaces the list wholesale. Checked ids that are not in the new list stay in checked and
     * are still returned on confirm.
     */
    void showDepartments(List<Department> list) {
        departments.clear();
        departments.addAll(list);
        mList.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // All-select puts every loaded id into checked. If nothing has loaded yet, it leaves
        // checked empty.
        if (v == mAllSelectTv) {
            checked.clear();
            for (Department department : departments) {
                checked.add(department.getId());
            }
            mList.getAdapter().notifyDataSetChanged();
        } else {
            setResult(RESULT_OK, new Intent().putExtra("departmentIds", checked));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        unbinder.unbind();
        super.onDestroy();
    }

    private class DepartmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(getLayoutInflater().inflate(R.layout.checkbox_picker_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Department department = departments.get(position);
            CheckBox box = (CheckBox) holder.itemView;
            // The listener is cleared before setChecked so that the old listener on a recycled box
            // does not fire and change the ids of the department it showed before.
            box.setOnCheckedChangeListener(null);
            box.setText(department.getName());
            box.setChecked(checked.contains(department.getId()));
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The id is removed before it may be added back, so repeated checks never
                    // store it twice.
                    checked.remove(department.getId());
                    if (isChecked) {
                        checked.add(department.getId());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return departments.size();
        }
    }
}
