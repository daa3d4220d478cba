package com.elvania.crm.data.model;

/**
 * The client package the server offers for a tenant type: where to download it.
 */
public class Version {

    private String url;
    private String versionName;

    public String getUrl() {
        return url;
    }

    public String getVersionName() {
        return versionName;
    }
}
