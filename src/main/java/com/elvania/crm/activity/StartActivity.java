package com.elvania.crm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elvania.crm.activity.login.LoginActivity;
import com.elvania.crm.storage.MainApplication;

/**
 * The launcher: opens the main pager for a logged-in user, else the login screen.
 */
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean loggedIn = MainApplication.getInstance().getPreferces().getLogin() != null;
        startActivity(new Intent(this, loggedIn ? MainPagerIndicatorActivity.class : LoginActivity.class));
        finish();
    }
}
