/*
 * Shows a three-page attendance walkthrough once per install, as an overlay on the activity's
 * window decor view. showAttendance checks and sets a flag in the "GuideShare" preferences, shows
 * the settings page and attaches this view. The settings page's next button leads to showRule, and
 * the rule page's next button leads to showSign; each step swaps out the page before it. A setup
 * or experience button on any page detaches the whole overlay. The construction context is cast to
 * Activity, so it must be one.
 */
package com.elvania.crm.widget.guide;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.isales.saas.crm.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DisplayUtil;

/**
 * 新用户指引(考勤引导)
 * 
 */
public class AttendanceGuideView extends RelativeLayout implements View.OnClickListener {

    /**
     * Kept from construction and cast to Activity in showAttendance, so this view has to be
     * created with an Activity context.
     */
    private Context mContext;
    /**
     * Measured once in showAttendance and used as top padding on every page so page content starts
     * below the status bar.
     */
    private int statusBarHeight;
    /**
     * Kept so showRule can remove the settings page when the rule page replaces it.
     */
    private View settingLayout;
    /**
     * Kept so showSign can remove the rule page when the sign page replaces it.
     */
    private View ruleRootLayout;

    public AttendanceGuideView(Context context) {
        super(context);
        init(context);
    }

    public AttendanceGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AttendanceGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AttendanceGuideView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Does nothing once "attendance_guide" is true, so only the first call per install shows
     * anything.
     */
    public void showAttendance() {
        SharedPreferences share = MainApplication.getInstance().getContext()
                .getSharedPreferences("GuideShare", Context.MODE_PRIVATE);
        boolean isGuideShown = share.getBoolean("attendance_guide", false);
        if (!isGuideShown) {
            // The flag is committed before any view is built, so a failure further down still
            // leaves the guide marked as shown.
            share.edit().putBoolean("attendance_guide", true).commit();
            statusBarHeight = DisplayUtil.getStatusHeight((Activity) mContext);

            settingLayout = LayoutInflater.from(mContext).inflate(
                    R.layout.guide_attendance_set_layout, null);
            settingLayout.setPadding(0, statusBarHeight, 0, 0);
            settingLayout.findViewById(R.id.guide_attendance_set_next).setOnClickListener(this);
            settingLayout.findViewById(R.id.guide_attendance_set_setup).setOnClickListener(this);

            // setOnClickListener makes the page clickable even with a null listener, so taps on
            // empty areas stop at the overlay and do not reach the screen beneath.
            settingLayout.setOnClickListener(null);
            addView(settingLayout);
            show((Activity) mContext);
        }
    }

    /**
     * Reached from the settings page's next button, so statusBarHeight has already been measured
     * by showAttendance.
     */
    private void showRule() {
        if (settingLayout != null) {
            removeView(settingLayout);
        }
        ruleRootLayout = LayoutInflater.from(mContext).inflate(
                R.layout.guide_attendance_rule_layout, null);
        ruleRootLayout.setPadding(0, statusBarHeight, 0, 0);
        ruleRootLayout.findViewById(R.id.guide_attendance_rule_next).setOnClickListener(this);
        // This button uses the settings page's setup id, so onClick's single setup case closes the
        // overlay from either page.
        ruleRootLayout.findViewById(R.id.guide_attendance_set_setup).setOnClickListener(this);
        ruleRootLayout.setOnClickListener(null);
        addView(ruleRootLayout);
    }

    /**
     * Last page; its only button detaches the overlay.
     */
    private void showSign() {

        if (ruleRootLayout != null) {
            removeView(ruleRootLayout);
        }
        View signRootLayout = LayoutInflater.from(mContext).inflate(
                R.layout.guide_attendance_sign_layout, null);
        signRootLayout.setPadding(0, statusBarHeight, 0, 0);
        signRootLayout.findViewById(R.id.guide_attendance_sign_experience_btn).setOnClickListener(
                this);
        signRootLayout.setOnClickListener(null);
        addView(signRootLayout);
    }

    /**
     * Adding this view as the last child of the decor view draws it above the activity's content.
     */
    public void show(Activity activity) {
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this);
    }

    /**
     * The parent check makes a second dismiss do nothing once the view is already detached.
     */
    private void removeMaterialView() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The trace enter and exit calls wrap the switch, so every click is recorded whichever
        // branch runs.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
        case R.id.guide_attendance_set_next:
            showRule();
            break;
        case R.id.guide_attendance_set_setup:
            removeMaterialView();
            break;
        case R.id.guide_attendance_rule_next:
            showSign();
            break;
        case R.id.guide_attendance_sign_experience_btn:
            removeMaterialView();
            break;

        default:
            break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
