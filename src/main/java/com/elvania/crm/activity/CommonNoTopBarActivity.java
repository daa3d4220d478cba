/*
 * Reads the preference service, sets the layout and then calls findView and then setListener, so
 * subclass hooks find both of them ready.
 */
package com.elvania.crm.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of every screen: sets the layout that getLayoutResID names, then runs findView and
 * setListener.
 */
public abstract class CommonNoTopBarActivity extends FragmentActivity {

    protected final Logger logger = LoggerFactory.getLogger(getClass());
    protected PrefercesService preferces;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before findView runs, because subclasses read it there, such as
        // MainPagerIndicatorActivity's service check.
        preferces = MainApplication.getInstance().getPreferces();
        setContentView(getLayoutResID());
        findView();
        setListener();
    }

    protected abstract int getLayoutResID();

    protected void findView() {
    }

    protected void setListener() {
    }
}
