/*
 * Click handler for the done button on the what's-new screen. It records in the app preferences
 * that the screen was shown and, when package info is available, stores the current version code
 * as a string under APP_VERSION_CODE. It then opens PreLoginActivity with operation 1 and finishes
 * the what's-new activity.
 */
package com.elvania.crm.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.elvania.crm.activity.login.PreLoginActivity;
import com.elvania.crm.storage.MainApplication;

class WhatsNewsDoneListener implements View.OnClickListener {
    WhatsNewsActivity activity;
    
    WhatsNewsDoneListener(WhatsNewsActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        MainApplication.getInstance().getPreferces().putBoolean("isWhatsNewsShown", true);
        PackageInfo packageInfo = MainApplication.getInstance().getPackageInfo();
        // Without package info only the shown flag is saved, and no version code is stored.
        if (packageInfo != null) {
            MainApplication
                    .getInstance()
                    .getPreferces()
                    .put("APP_VERSION_CODE",
                            String.valueOf(packageInfo.versionCode));
        }
        Intent data = new Intent(activity, PreLoginActivity.class);
        data.putExtra("operation", 1);
        data.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(data);
        activity.finish();
        NBSEventTraceEngine.onClickEventExit();
    }
}
