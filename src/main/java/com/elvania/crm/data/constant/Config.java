package com.elvania.crm.data.constant;

import com.elvania.crm.storage.MainApplication;
import com.isales.saas.crm.R;

/**
 * Where the CRM server is. The base URL is the server_url string unless a run sets another.
 */
public class Config {

    private static String baseUrl;

    public static String getBaseUrl() {
        if (baseUrl == null) {
            baseUrl = MainApplication.getInstance().getString(R.string.server_url);
        }
        return baseUrl;
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    /** Full URL of the action whose path is the given string resource. */
    public static String getAction(int actionResId) {
        return getBaseUrl() + "/" + MainApplication.getInstance().getString(actionResId);
    }
}
