package com.elvania.crm.util.call;

import com.elvania.crm.data.model.Employee;
import com.elvania.crm.util.StringUtils;

/**
 * Numbers to call.
 */
public class CallUtil {

    /** The colleague's landline, else the mobile. */
    public static String getEmpPhone(Employee emp) {
        return StringUtils.hasLength(emp.getPhone()) ? emp.getPhone() : emp.getMobile();
    }
}
