/*
 * Shows whose data a module's list holds and lets the user switch to another employee. initData
 * must run first. It stores the activity, module, drawer and listener, shows the saved name, and
 * makes a tap on the label call chooseUser. That call asks the server for the module's employees
 * and passes them to showUsers, which opens a ListDialog of their names. A pick saves the
 * employee's id and name in the preferences under the module, relabels the bar and tells the
 * listener whether the id changed. getDeptmentList is a static grouping helper and shares no state
 * with the bar.
 */
package com.elvania.crm.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Department;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.Login;
import com.elvania.crm.data.model.ManageUser;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.ToastRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.widget.customer.ListDialog;
import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The bottom bar of a module's list. Its normal part names the employee whose data the list shows
 * and lets the user pick another of those the server allows for the module; its action part
 * (delete, move, more) is what the list shows while rows are selected.
 */
public class XCommonBottom extends LinearLayout {

    /**
     * isChange is true only when the picked employee's id differs from the id stored for the
     * module before the pick.
     */
    public interface OnModuleUserListener {
        void onModuleUser(Long employeeId, String employeeName, boolean isChange);
    }

    private final TextView tvUser;
    private Activity activity;
    private Common.ModuleName moduleName;
    private DrawerLayout drawerLayout;
    private OnModuleUserListener listener;
    /**
     * Handle of the latest user-list request, replaced on each chooseUser, so that destroy can
     * cancel it.
     */
    private RequestResult<List<Employee>> usersRequest;

    public XCommonBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot is true, so the layout's views become children of this bar and the
        // findViewById below can find the label.
        LayoutInflater.from(context).inflate(R.layout.x_common_bottom, this, true);
        tvUser = (TextView) findViewById(R.id.tv_common_bottom_user);
    }

    public void initData(Activity activity, Common.ModuleName moduleName, DrawerLayout drawerLayout,
                         OnModuleUserListener listener) {
        this.activity = activity;
        this.moduleName = moduleName;
        this.drawerLayout = drawerLayout;
        this.listener = listener;
        // When no name is saved for the module, showUser falls back to the logged-in user's
        // display name.
        showUser(MainApplication.getInstance().getPreferces().getModelUserName(moduleName));
        tvUser.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseUser();
            }
        });
    }

    private void showUser(String name) {
        Login login = MainApplication.getInstance().getPreferces().getLogin();
        // The name shown is the given one, else the login's display name, else "" when no login is
        // saved; it fills the common_bottom_user format string.
        tvUser.setText(getContext().getString(R.string.common_bottom_user,
                name != null ? name : login == null ? "" : login.getDisplayName()));
    }

    private void chooseUser() {
        // Closes any open drawer before the request starts; drawerLayout is null on screens
        // without one.
        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
        Map<String, String> params = new HashMap<String, String>();
        // The module goes to the server as the enum's string form, so a null module is sent as
        // "null".
        params.put("module", String.valueOf(moduleName));
        usersRequest = HttpRequestProxy.getInstance().request(new TypeToken<List<Employee>>() {
        }.getType(), R.string.act_module_users, params, new ToastRequestCallback<List<Employee>>() {
            @Override
            public void success(List<Employee> result) {
                // A null result becomes an empty list, so showUsers opens a dialog with no rows.
                showUsers(result == null ? new ArrayList<Employee>() : result);
            }
        }, true);
    }

    private void showUsers(final List<Employee> employees) {
        // The answer can arrive after the screen closed, or before initData set an activity; no
        // dialog is shown then.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Names are added in the same order as employees, so a dialog row's position indexes
        // employees directly.
        List<String> names = new ArrayList<String>();
        for (Employee employee : employees) {
            names.add(employee.getDisplayName());
        }
        final ListDialog dialog = new ListDialog(activity);
        dialog.setAdapter(new ArrayAdapter<String>(activity, R.layout.customer_dialog_item, R.id.dialog_item_text, names));
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                Employee employee = employees.get(position);
                // The old id must be read before the new one is stored; otherwise the comparison
                // would always match. Example: stored 5, pick 7, isChange true; pick 5 again,
                // false.
                Long old = DataUtils.getModuleEmpId(moduleName);
                PrefercesService preferces = MainApplication.getInstance().getPreferces();
                preferces.setModelUserId(moduleName, employee.getId());
                preferces.setModelDisplayName(moduleName, employee.getDisplayName());
                showUser(employee.getDisplayName());
                if (listener != null) {
                    listener.onModuleUser(employee.getId(), employee.getDisplayName(), !employee.getId().equals(old));
                }
            }
        });
        dialog.show();
    }

    /**
     * Called from the owner's teardown; it does nothing if chooseUser never ran.
     */
    public void destroy() {
        if (usersRequest != null) {
            usersRequest.cancle();
        }
    }

    /**
     * The users grouped by their department, in the order the departments first appear; the groups
     * go into departments, or a new list when it is null. Null for no users.
     */
    public static List<Department> getDeptmentList(List<ManageUser> users, List<Department> departments, String module) {
        // Returns null, not an empty list, and departments is left untouched.
        if (users == null || users.isEmpty()) {
            return null;
        }
        // LinkedHashMap keeps first-seen order. Users in departments 3, 1, 3 give [3, 1], with
        // department 3 holding two users.
        Map<Long, Department> byId = new LinkedHashMap<Long, Department>();
        for (ManageUser user : users) {
            Department department = byId.get(user.getDeptId());
            if (department == null) {
                department = new Department(user.getDeptId(), user.getDepName());
                byId.put(user.getDeptId(), department);
            }
            department.getManageUsers().add(user);
        }
        // The groups are appended after whatever departments already holds, with no merging into
        // existing entries.
        List<Department> out = departments == null ? new ArrayList<Department>() : departments;
        out.addAll(byId.values());
        return out;
    }
}
