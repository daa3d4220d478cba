/*
 * Shows a one-page tip overlay once per install, for either the attendance list or the work report
 * list. showView picks a preferences key and a layout from type, marks that key as shown, and
 * attaches this view to the activity's decor view. The page's acknowledge button detaches it.
 */
package com.elvania.crm.widget.guide;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.isales.saas.crm.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.elvania.crm.storage.MainApplication;

public class AttendanceListGuideView extends RelativeLayout implements View.OnClickListener {

    private int statusBarHeight;
    /**
     * Type code for showView; any other value, including TYPE_WORKREPORT_LIST, selects the work
     * report key and layout.
     */
    public final int TYPE_ATTENDANCE_LIST = 1;
    public final int TYPE_WORKREPORT_LIST = 2;

    public AttendanceListGuideView(Context context) {
        super(context);
    }

    public AttendanceListGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AttendanceListGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AttendanceListGuideView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * mContext is cast to Activity to read the window frame and to attach the overlay, so it must
     * be one.
     */
    public void showView(Context mContext, int type) {
        SharedPreferences share = MainApplication.getInstance().getContext()
                .getSharedPreferences("GuideShare", Context.MODE_PRIVATE);

        // Example: type 1 reads "attendance_list_guide", while type 2 or 5 reads
        // "guide_workreport_list". Each list has its own flag, so showing one tip does not
        // suppress the other.
        String guideKey = type == TYPE_ATTENDANCE_LIST ? "attendance_list_guide"
                : "guide_workreport_list";
        boolean isGuideShown = share.getBoolean(guideKey, false);
        if (!isGuideShown) {
            share.edit().putBoolean(guideKey, true).commit();
            View rootLayout;
            if (type == TYPE_ATTENDANCE_LIST) {
                rootLayout = LayoutInflater.from(mContext).inflate(
                        R.layout.guide_addendance_list_layout, null);
            } else {
                rootLayout = LayoutInflater.from(mContext).inflate(
                        R.layout.guide_workreport_list_layout, null);
            }

            // The top of the window's visible display frame is taken as the status bar height.
            Rect frame = new Rect();
            ((Activity) mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            statusBarHeight = frame.top;

            rootLayout.setLayoutParams(new AbsListView. LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            // Both layouts are searched for the same button id, so onClick needs only one case to
            // dismiss either.
            rootLayout.findViewById(R.id.guide_attendance_address_know_btn).setOnClickListener(
                    this);
            // Makes the page clickable without an action, so stray taps are absorbed by the
            // overlay.
            rootLayout.setOnClickListener(null);
            addView(rootLayout);
            show((Activity) mContext);
        }
    }

    public void show(Activity activity) {
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this);
    }

    private void removeMaterialView() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
        // Acknowledge detaches the overlay; the preferences flag was already set when it was
        // shown.
        case R.id.guide_attendance_address_know_btn:
            removeMaterialView();
            break;

        default:
            break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
