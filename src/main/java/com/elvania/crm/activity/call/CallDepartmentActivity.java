/*
 * Browses the company directory in a single ListView and calls the colleague who is tapped.
 * findView shows a progress dialog and fetches all departments, with their employees, in a
 * background GET parsed by Gson. The employees field decides which level is on screen: null means
 * departments, non-null means the list of one department. onItemClick and onBackPressed both
 * branch on that field, moving one level down or up.
 */
package com.elvania.crm.activity.call;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elvania.crm.activity.CommonNoTopBarActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Department;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.RequestResult;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.User;
import com.elvania.crm.util.HttpCommonUtils;
import com.elvania.crm.util.PhoneUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.call.CallUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;
import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * The company's departments from the server; a tapped department lists its colleagues, and a
 * tapped colleague is called. Back from the colleagues returns to the departments.
 */
public class CallDepartmentActivity extends CommonNoTopBarActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private List<Department> departments;
    /**
     * Null while departments are listed. Otherwise it holds the tapped department's employees, and
     * their rows are the ones on screen.
     */
    private List<Employee> employees;

    @Override
    protected int getLayoutResID() {
        return R.layout.call_department;
    }

    @Override
    protected void findView() {
        listView = (ListView) findViewById(R.id.department_list);
        listView.setOnItemClickListener(this);
        // Dismissed in onPostExecute on every outcome, success or not.
        Utils.showDialog(this);
        NBSAsyncTaskInstrumentation.execute(new AsyncTask<Void, Void, List<Department>>() {
            @Override
            protected List<Department> doInBackground(Void... params) {
                // The address is Common.REST_URI, then "/", the company id, and "/employees". A
                // failed request returns null, which onPostExecute turns into a request-error
                // toast.
                RequestResult<String> result = new HttpCommonUtils()
                        .doHttpGet(Common.REST_URI + "/" + new User().getCompanyId() + "/employees");
                if (!result.isSuccess()) {
                    return null;
                }
                Result<List<Department>> departments = new Gson().fromJson(result.getResult(),
                        new TypeToken<Result<List<Department>>>() { }.getType());
                // If the parsed result object is null, onPostExecute takes the same error path as
                // a failed request.
                return departments.getResultObject();
            }

            @Override
            protected void onPostExecute(List<Department> result) {
                Utils.dismissDialog();
                if (result == null) {
                    Utils.showToast(R.string.request_error);
                    return;
                }
                departments = result;
                showDepartments();
            }
        });
    }

    private void showDepartments() {
        // Clearing this makes the next tap select a department again instead of calling someone.
        employees = null;
        List<String> names = new ArrayList<String>();
        for (Department department : departments) {
            names.add(department.getName());
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes departments in this branch and employees in the other, matching the
        // rows each adapter was built from.
        if (employees == null) {
            employees = departments.get(position).getEmployees();
            List<String> rows = new ArrayList<String>();
            for (Employee employee : employees) {
                // Each row is the display name, two spaces, then the formatted phone number.
                rows.add(employee.getDisplayName() + "  " + StringUtils.formatPhoneNumber(CallUtil.getEmpPhone(employee)));
            }
            listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        } else {
            String phone = CallUtil.getEmpPhone(employees.get(position));
            // An employee with no phone still gets a row, but tapping it does nothing.
            if (StringUtils.hasLength(phone)) {
                PhoneUtils.callHbyPhone(this, phone);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press returns from colleagues to departments; only a back press on the
        // department level closes the screen.
        if (employees != null) {
            showDepartments();
        } else {
            super.onBackPressed();
        }
    }
}
