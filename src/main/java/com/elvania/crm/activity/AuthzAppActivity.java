package com.elvania.crm.activity;

import android.webkit.WebView;

import com.elvania.crm.data.model.AuthzApp;
import com.isales.saas.crm.R;

/**
 * Shows an authorised app (extra "authzApp") in a web view; the top bar's back closes it.
 */
public class AuthzAppActivity extends CommonActivity {

    @Override
    protected int getLayoutResID() {
        return R.layout.authz_app;
    }

    @Override
    protected void findView() {
        super.findView();
        AuthzApp authzApp = (AuthzApp) getIntent().getSerializableExtra("authzApp");
        getTopbarTitle().setText(authzApp.getAppName());
        setTvLeft(R.string.back, 0);
        ((WebView) findViewById(R.id.authz_app_web)).loadUrl(authzApp.getAppUrl());
    }

    @Override
    protected void setListener() {
        super.setListener();
        tvLeft.setOnClickListener(new FinishClickListener(this));
    }
}
