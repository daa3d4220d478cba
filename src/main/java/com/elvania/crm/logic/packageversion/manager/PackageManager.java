/*
 * Compares the package type built into the client with the logged-in tenant's type, asks the
 * server which package version belongs to a tenant type, and hands a package URL to the system
 * download service. A single shared instance serves all callers. It reads the application's
 * preferences and resources on each call, so nothing is cached between calls.
 */
package com.elvania.crm.logic.packageversion.manager;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.elvania.crm.data.model.Tenant;
import com.elvania.crm.data.model.Version;
import com.elvania.crm.logic.packageversion.interfaces.IPackageManager;
import com.elvania.crm.logic.packageversion.interfaces.OnGetPackageListener;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.MainApplication;
import com.isales.saas.crm.R;

import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * The package type is the build's (R.integer.package_type), the tenant type the logged-in
 * tenant's; the server names the package for a tenant type.
 */
public class PackageManager implements IPackageManager {

    /**
     * Created once when the class loads; getPackageManager always returns this object.
     */
    private static final PackageManager instance = new PackageManager();

    public static IPackageManager getPackageManager() {
        return instance;
    }

    @Override
    public boolean isMatching() {
        return getCurrentPachageType() == getCurrentTenantType();
    }

    @Override
    public int getCurrentTenantType() {
        Tenant tenant = MainApplication.getInstance().getPreferces().getTenant();
        // With no stored tenant the type falls back to 0, so a build whose package type is 0 then
        // counts as matching.
        return tenant == null ? 0 : tenant.getTenantType();
    }

    @Override
    public int getCurrentPachageType() {
        return MainApplication.getInstance().getResources().getInteger(R.integer.package_type);
    }

    @Override
    public void getPachagedInfo(int tenantType, final OnGetPackageListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tenantType", String.valueOf(tenantType));
        // The server's three outcomes collapse to two: a response error and a network failure both
        // call onFailure, so the listener cannot tell them apart.
        HttpRequestProxy.getInstance().request(Version.class, R.string.action_package_version, params,
                new SubRequestCallback<Version>() {
                    @Override
                    public void success(Version version) {
                        listener.onSuccess(version);
                    }

                    @Override
                    public void responseError(int resultCode, String msg) {
                        listener.onFailure();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        listener.onFailure();
                    }
                }, false);
    }

    @Override
    public void PackageUpdate(String url, boolean notify) {
        Context context = MainApplication.getInstance();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // Marks the download as an Android package archive.
        request.setMimeType("application/vnd.android.package-archive");
        // With notify false the download runs with no notification at all, not even on completion.
        request.setNotificationVisibility(notify ? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                : DownloadManager.Request.VISIBILITY_HIDDEN);
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
