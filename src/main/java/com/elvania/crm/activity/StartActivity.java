package com.elvania.crm.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.elvania.crm.activity.login.LoginPreCheckListener;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;

/**
 * The launcher: what's new on a first run or a new version; else, for a logged-in user, the
 * pre-check on the way to the main pager; else the promotion screen.
 */
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrefercesService preferces = MainApplication.getInstance().getPreferces();
        PackageInfo packageInfo = MainApplication.getInstance().getPackageInfo();
        boolean newVersion = packageInfo != null
                && !String.valueOf(packageInfo.versionCode).equals(preferces.get("APP_VERSION_CODE"));
        if (!preferces.getBoolean("isWhatsNewsShown") || newVersion) {
            startActivity(new Intent(this, WhatsNewsActivity.class));
        } else if (preferces.getLogin() != null) {
            new LoginPreCheckListener(this).check();
            return;
        } else {
            startActivity(new Intent(this, MarketingPromotionActivity.class));
        }
        finish();
    }
}
