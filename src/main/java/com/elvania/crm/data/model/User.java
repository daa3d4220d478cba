package com.elvania.crm.data.model;

import com.elvania.crm.data.constant.Config;
import com.elvania.crm.util.DataUtils;

/**
 * The logged-in user as the address book sees it: the company is the user's tenant.
 */
public class User {

    /** The server's address, ending with "/", from the base URL setting. */
    public static String getServerAddress() {
        return Config.getBaseUrl() + "/";
    }

    public String getCompanyId() {
        Long tenantId = DataUtils.getDbId();
        return tenantId == null ? null : String.valueOf(tenantId);
    }
}
