/*
 * Receives the outcome of a package version lookup: the version found, or a failure.
 */
package com.elvania.crm.logic.packageversion.interfaces;

import com.elvania.crm.data.model.Version;

/**
 * Reply to IPackageManager.getPachagedInfo.
 */
public interface OnGetPackageListener {
    void onSuccess(Version version);

    void onFailure();
}
