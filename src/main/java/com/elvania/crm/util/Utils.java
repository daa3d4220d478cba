package com.elvania.crm.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.elvania.crm.storage.MainApplication;
import com.isales.saas.crm.R;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Common helpers: toasts, the shared loading dialog, stack traces.
 */
public class Utils {

    private static ProgressDialog dialog;

    public static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static void showToast(int resId) {
        showToast(MainApplication.getInstance().getString(resId));
    }

    /** Shows on the main thread, whichever thread calls. */
    public static void showToast(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showNoPrivilegesTips() {
        showToast(R.string.no_privileges);
    }

    /** One loading dialog is shown at a time; a new one replaces the old. */
    public static void showDialog(Activity activity) {
        dismissDialog();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.loading));
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    /** Tells the user why a request gave nothing: no network, or the server's refusal. */
    public static void handleError(android.content.Context context, int code) {
        if (code != com.elvania.crm.retrofit.RequestResult.CODE_SUCCESS) {
            showToast(code == Constants.ERROR_REQUESTDATA_NONET ? R.string.network_error : R.string.request_error);
        }
    }
}
