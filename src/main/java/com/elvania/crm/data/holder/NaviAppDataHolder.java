/*
 * Pairs a package's info with an intent. Both references are set once in the constructor and
 * handed back unchanged by the getters.
 */
package com.elvania.crm.data.holder;

import android.content.Intent;
import android.content.pm.PackageInfo;

/**
 * An installed map app and the navigation intent it answers.
 */
public class NaviAppDataHolder {

    private final PackageInfo packageInfo;
    private final Intent intent;

    public NaviAppDataHolder(PackageInfo packageInfo, Intent intent) {
        this.packageInfo = packageInfo;
        this.intent = intent;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public Intent getIntent() {
        return intent;
    }
}
