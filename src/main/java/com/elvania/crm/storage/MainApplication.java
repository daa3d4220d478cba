/*
 * Sets up the app process: onCreate stores the static instance, then initialises the crash
 * handler, the database, the image loader, the emoji list and IM, and records each activity from
 * creation to destruction. The activity list, kept in creation order, backs the lookups of an open
 * screen and of the newest one, and the logout path that finishes them all. Preferences live in
 * one lazily built PrefercesService, which logout drops so the next call builds a fresh one.
 */
package com.elvania.crm.storage;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.elvania.crm.activity.login.LoginActivity;
import com.elvania.crm.util.AppCrashHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.elvania.crm.util.EmojiUtils;
import com.netease.helper.IMManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: installs the crash handler, opens the database and keeps the live activities.
 */
public class MainApplication extends Application {

    private static MainApplication instance;

    private PrefercesService preferces;
    /**
     * Changed only by the lifecycle callbacks below and removeAllActivities; the framework calls
     * these callbacks on the main thread.
     */
    private final List<Activity> activities = new ArrayList<Activity>();

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so code reached from the steps below can use getInstance, which
        // returns null until this line.
        instance = this;
        AppCrashHandler.initialize(this);
        // Must come before any DAO is built, since DBHelper.getInstance is null until here.
        DBHelper.open(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        getPreferces().setEmotionsList(EmojiUtils.loadEmotions(this));
        IMManager.init();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /** Created on first use, once the instance is set. */
    public PrefercesService getPreferces() {
        if (preferces == null) {
            preferces = new PrefercesService();
        }
        return preferces;
    }

    public Context getContext() {
        return getApplicationContext();
    }

    public LayoutInflater getInflater() {
        return LayoutInflater.from(this);
    }

    /** Null when the package can't be read. */
    public PackageInfo getPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The activity created last that is still alive, or null. */
    /** The open screen of the given class name, or null. */
    public Activity getActivity(String className) {
        // The first match in creation order wins, so with two open screens of one class the older
        // one is returned.
        for (Activity activity : activities) {
            if (activity.getClass().getName().equals(className)) {
                return activity;
            }
        }
        return null;
    }

    public Activity getTopActivity() {
        // The last element is the most recently created activity not yet destroyed; a stopped one
        // still counts.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public void removeAllActivities() {
        // Loops over a copy so that removals from the list cannot disturb the iteration.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        // finish only schedules destruction, so the list is cleared at once and getTopActivity
        // returns null straight after.
        activities.clear();
    }

    /**
     * Ends the session: the stored session and the cached one go (what's new, once shown for this
     * version, stays shown), every screen closes and the login screen opens.
     */
    public void clearPrefercesAndforwardLogin(Activity activity) {
        // Both kept values are read before clear and written back through the same instance before
        // it is dropped.
        boolean whatsNewsShown = getPreferces().getBoolean("isWhatsNewsShown");
        String versionCode = getPreferces().get("APP_VERSION_CODE");
        getPreferces().clear();
        getPreferces().putBoolean("isWhatsNewsShown", whatsNewsShown);
        if (versionCode != null) {
            getPreferces().put("APP_VERSION_CODE", versionCode);
        }
        preferces = null;
        removeAllActivities();
        Intent intent = new Intent(activity, LoginActivity.class);
        // CLEAR_TASK, which needs NEW_TASK, empties the task so Back from the login screen leads
        // to no old screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }
}
