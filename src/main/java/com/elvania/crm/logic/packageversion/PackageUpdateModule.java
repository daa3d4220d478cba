/*
 * Checks whether the installed package type matches the tenant type and, if not, offers the
 * tenant's package through a confirm dialog. packageUpdate asks the package manager for the
 * tenant's version. On success, doPackageUpdate picks a message and decides whether the user may
 * postpone, based on the current package and tenant types. showPackageUpdateDialog then passes the
 * URL to the manager's PackageUpdate or reports the user's choice to the OnUpdateDialogListener. A
 * matching pair or a failed lookup shows nothing.
 */
package com.elvania.crm.logic.packageversion;

import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.isales.saas.crm.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.elvania.crm.data.model.Version;
import com.elvania.crm.logic.packageversion.interfaces.IPackageManager;
import com.elvania.crm.logic.packageversion.interfaces.OnGetPackageListener;
import com.elvania.crm.logic.packageversion.manager.PackageManager;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.ConfirmDialog;

public class PackageUpdateModule {

    private IPackageManager mPackageManager = null;
    private FragmentActivity mActivity = null;
    private OnUpdateDialogListener mListener = null;
    private final Resources mResources;

    /**
     * The activity must be non-null, since its resources are cached here to build the dialog
     * strings.
     */
    public PackageUpdateModule(FragmentActivity context, OnUpdateDialogListener listener) {
        mActivity = context;
        mPackageManager = PackageManager.getPackageManager();
        mListener = listener;
        mResources = mActivity.getResources();
    }

    public boolean checkPackageUpdate() {
        return mPackageManager.isMatching();
    }

    /**
     * When the types already match, no request is made; a null version or a failure is dropped
     * silently.
     */
    public void packageUpdate() {
        if (checkPackageUpdate())
            return;
        mPackageManager.getPachagedInfo(mPackageManager.getCurrentTenantType(), new OnGetPackageListener() {
            @Override
            public void onSuccess(Version version) {
                if (version != null)
                    doPackageUpdate(version.getUrl());
            }

            @Override
            public void onFailure() {
            }
        });
    }

    private void doPackageUpdate(String url) {
        int packageType = mPackageManager.getCurrentPachageType();
        int tenantType = mPackageManager.getCurrentTenantType();
        // types: 0 release, 1 uat, 2 vip
        switch (packageType) {
        // Only mismatched pairs show a dialog; an equal pair or a type outside 0 to 2 falls
        // through with nothing shown. Postponing (a later button, isContinue true) is offered only
        // when moving off the release package, or from vip to uat; every other move offers only
        // exit.
        case 0:
            if (2 == tenantType) {
                showPackageUpdateDialog(mResources.getString(R.string.update_package_release_vip),
                        mResources.getString(R.string.update_package_later), url, true, mListener);
            } else if (1 == tenantType) {
                showPackageUpdateDialog(mResources.getString(R.string.update_package_release_uat),
                        mResources.getString(R.string.update_package_later), url, true, mListener);
            }
            break;
        case 1:
            if (tenantType == 0) {
                showPackageUpdateDialog(mResources.getString(R.string.update_package_uat_release),
                        mResources.getString(R.string.update_package_exit), url, false, mListener);
            } else if (2 == tenantType) {
                showPackageUpdateDialog(mResources.getString(R.string.update_package_uat_vip),
                        mResources.getString(R.string.update_package_exit), url, false, mListener);
            }
            break;
        case 2:
            if (tenantType == 0) {
                showPackageUpdateDialog(mResources.getString(R.string.update_package_vip_release),
                        mResources.getString(R.string.update_package_exit), url, false, mListener);
            } else if (1 == tenantType) {
                // For example, packageType 2 with tenantType 1 lands here: the vip-to-uat message,
                // a later button and isContinue true.
                showPackageUpdateDialog(mResources.getString(R.string.update_package_vip_uat),
                        mResources.getString(R.string.update_package_later), url, true, mListener);
            }
            break;
        default:
            break;
        }
    }

    private void showPackageUpdateDialog(String message, String cancel, final String url,
                                                      final boolean isContinue, final OnUpdateDialogListener listener) {
        final ConfirmDialog mDialog = new ConfirmDialog(mActivity);
        // Not cancelable, so back or an outside tap cannot close it; the user must pick one of the
        // two buttons.
        mDialog.setCancelable(false);
        // A continuable dialog gets an explicit install label; the exit variant swaps in its own
        // layout and sets no confirm text here.
        if (isContinue) {
            mDialog.setMessageText(message);
            mDialog.setmConfirmText(mResources.getString(R.string.update_package_install));
            mDialog.setmCancelText(cancel);
        } else {
            mDialog.setContentView(R.layout.confirm_dialog_update_package_exit);
            mDialog.setmCancelText(cancel);
            mDialog.setMessageText(message);
        }

        mDialog.setShowConfirm(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                mDialog.dismiss();
                // The listener hears onUpdate before the URL is checked, so it is told even when
                // the update then stops at the empty-URL toast.
                if (listener != null)
                    listener.onUpdate();
                if (TextUtils.isEmpty(url)) {
                    Utils.showToast(R.string.check_version_msg_error_url);
                } else {
                    mPackageManager.PackageUpdate(url, true);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        mDialog.setmCancelClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                mDialog.dismiss();
                // Passing isContinue lets the listener tell a postponed update, from a later
                // button, apart from a declined exit-style dialog.
                if (listener != null)
                    listener.onExitUpdate(isContinue);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        mDialog.show();
    }

    public interface OnUpdateDialogListener {
        public void onUpdate();
        public void onExitUpdate(boolean isContinue);
    }
}
