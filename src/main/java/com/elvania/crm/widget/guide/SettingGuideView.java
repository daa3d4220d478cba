/*
 * Shows a one-page tip on the settings screen once per install, placed against a view from the
 * host screen. showCallHistory checks and sets the "guide_seting" flag, sizes the page's top
 * spacer from the anchor view's top edge, and attaches this view to the activity's decor view. The
 * acknowledge button detaches it. Debug log lines mark entry, attaching and showing.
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
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.isales.saas.crm.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DisplayUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingGuideView extends RelativeLayout implements View.OnClickListener {

    protected final Logger logger = LoggerFactory.getLogger(this.getClass());

    private int statusBarHeight;

    public SettingGuideView(Context context) {
        super(context);
    }

    public SettingGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SettingGuideView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * mContext must be an Activity. view is the anchor whose getTop() sets the spacer height;
     * before layout getTop() is 0, which leaves the spacer empty.
     */
    public void showCallHistory(Context mContext, View view) {
    	this.logger.debug("SettingGuideView---->showCallHistory");

        SharedPreferences share = MainApplication.getInstance().getContext()
                .getSharedPreferences("GuideShare", Context.MODE_PRIVATE);

        boolean isGuideShown = share.getBoolean("guide_seting", false);
        if (!isGuideShown) {
            share.edit().putBoolean("guide_seting", true).commit();

            // Read only on the pre-KITKAT branch below.
            statusBarHeight = DisplayUtil.getStatusHeight((Activity) mContext);

            View rootLayout =
                    LayoutInflater.from(mContext).inflate(R.layout.guide_setting_layout, null);

            rootLayout.setLayoutParams(new AbsListView. LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            rootLayout.findViewById(R.id.guide_setting_know_btn).setOnClickListener(this);
            rootLayout.setOnClickListener(null);

            // The spacer's height pushes the rest of the page down so it lines up with the anchor.
            LinearLayout topLayout = rootLayout.findViewById(R.id.guide_setting_topLayout);

            // Example: an anchor top of 300 with a 60-pixel status bar gives 300 on KITKAT and
            // later, and 360 on earlier versions.
            int height;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                height = view.getTop();
            } else {
                height = view.getTop() + statusBarHeight;
            }
            LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, height);
            topLayout.setLayoutParams(topLayoutParams);

            addView(rootLayout);
            this.logger.debug("SettingGuideView --->addView");

            // The guide is attached only after its page is built and sized.
            show((Activity) mContext);
        }
    }

    /**
     * Adding this view to the decor view draws it above the activity content.
     */
    public void show(Activity activity) {

    	this.logger.debug("SettingGuideView --->show");

        ((ViewGroup) activity.getWindow().getDecorView()).addView(this);
    }

    /**
     * Guarded so that dismissing an already detached view does nothing.
     */
    private void removeMaterialView() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
        // The only handled id; any other click passes through unhandled.
        case R.id.guide_setting_know_btn:
            removeMaterialView();
            break;

        default:
            break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }


}
