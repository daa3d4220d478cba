package com.elvania.crm.logic.packageversion.interfaces;

/**
 * The installed client's package type against the tenant's. Types: 0 release, 1 uat, 2 vip.
 */
public interface IPackageManager {
    boolean isMatching();

    int getCurrentTenantType();

    int getCurrentPachageType();

    void getPachagedInfo(int tenantType, OnGetPackageListener listener);

    /** Downloads the package at url; notify shows the download, whose completed notice installs it. */
    void PackageUpdate(String url, boolean notify);
}
