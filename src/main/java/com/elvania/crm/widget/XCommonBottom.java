package com.elvania.crm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.elvania.crm.data.model.Department;
import com.elvania.crm.data.model.ManageUser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The bar under a module's list for viewing it as another user, and the grouping of those users
 * by department.
 */
public class XCommonBottom extends LinearLayout {

    /** Hears the user picked to view the module as. */
    public interface OnModuleUserListener {
        void onModuleUser(Long employeeId, String employeeName, boolean isChange);
    }

    public XCommonBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Releases what the bar holds. */
    public void destroy() {
        removeAllViews();
    }

    /**
     * The users grouped by their department, in the order the departments first appear; the groups
     * go into departments, or a new list when it is null. Null for no users.
     */
    public static List<Department> getDeptmentList(List<ManageUser> users, List<Department> departments, String module) {
        if (users == null || users.isEmpty()) {
            return null;
        }
        Map<Long, Department> byId = new LinkedHashMap<Long, Department>();
        for (ManageUser user : users) {
            Department department = byId.get(user.getDeptId());
            if (department == null) {
                department = new Department(user.getDeptId(), user.getDepName());
                byId.put(user.getDeptId(), department);
            }
            department.getManageUsers().add(user);
        }
        List<Department> out = departments == null ? new ArrayList<Department>() : departments;
        out.addAll(byId.values());
        return out;
    }
}
