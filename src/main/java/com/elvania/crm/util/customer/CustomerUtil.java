package com.elvania.crm.util.customer;

import com.elvania.crm.data.constant.Common;
import com.elvania.crm.util.DataUtils;

/**
 * Customer privileges.
 */
public class CustomerUtil {

    /** One flag: whether the user manages the module's records (its "manager" privilege; Customer.manager for customers). */
    public static Boolean[] getManagerPrivilege(Common.Module module) {
        String name = module == Common.Module.CUSTOMER ? "Customer" : module.getName();
        return new Boolean[] {DataUtils.isPrivileged(name, "manager", DataUtils.getUserId())};
    }
}
