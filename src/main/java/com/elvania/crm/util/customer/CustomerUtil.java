package com.elvania.crm.util.customer;

import com.elvania.crm.data.constant.Common;
import com.elvania.crm.util.DataUtils;

/**
 * Customer privileges.
 */
public class CustomerUtil {

    /** One flag: whether the user manages the module's records (its "manager" privilege). */
    public static Boolean[] getManagermanagerPrivilege(Common.Module module) {
        return new Boolean[] {DataUtils.isPrivileged(module.getName(), "manager", DataUtils.getUserId())};
    }
}
