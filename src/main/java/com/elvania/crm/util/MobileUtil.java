package com.elvania.crm.util;

import com.elvania.crm.storage.MainApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * Counts of what the user opens, for the analytics service.
 */
public class MobileUtil {

    /** A section of a record's related info opened: the section's type and the record's module. */
    public static void mobileClickRelatedinfo(int type, int module) {
        MobclickAgent.onEvent(MainApplication.getInstance(), "relatedinfo_" + module + "_" + type);
    }
}
