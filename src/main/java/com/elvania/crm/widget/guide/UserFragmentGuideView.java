/*
 * Shows a two-page walkthrough on the user screen once per install, as an overlay on the
 * activity's decor view. showComTip checks and sets the "guide_user" flag, stores the measurements
 * the second page needs, and shows the company page. The company page's next button calls
 * showFriend to swap in the friend page. Its setup button, or the friend page's experience button,
 * detaches the overlay. Each page's top spacer is sized from an anchor view's top edge plus a
 * caller-given offset.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.isales.saas.crm.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DisplayUtil;

/**
 * 新用户指引
 *
 */
public class UserFragmentGuideView extends RelativeLayout implements View.OnClickListener {

    /**
     * Stored at construction and used by showFriend to inflate the second page.
     */
    private Context mContext;
    /**
     * Measured in showComTip and added to the spacer heights only before KITKAT.
     */
    private int statusBarHeight;
    /**
     * The topHeight passed to showComTip, kept so showFriend applies the same offset.
     */
    private int topBarHeight;
    /**
     * The company page, which showFriend removes when the friend page replaces it.
     */
    View changeCompLayout;
    /**
     * Anchor for the second page's spacer; assigned only in showComTip.
     */
    private View friendLayout;

    public UserFragmentGuideView(Context context) {
        super(context);
        init(context);
    }

    public UserFragmentGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UserFragmentGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public UserFragmentGuideView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * view anchors the first page's spacer and friendLayout anchors the second. topHeight is added
     * to both, since getTop() is relative to each anchor's parent.
     */
    public void showComTip(Context mContext, View view, View friendLayout, int topHeight) {

        SharedPreferences share = MainApplication.getInstance().getContext().getSharedPreferences("GuideShare", Context.MODE_PRIVATE);

        boolean isGuideShown = share.getBoolean("guide_user", false);
        if (!isGuideShown) {
            // The flag is committed before the pages are built, so the walkthrough runs at most
            // once per install.
            share.edit().putBoolean("guide_user", true).commit();
            // Casts mContext, so the caller has to pass an Activity.
            statusBarHeight = DisplayUtil.getStatusHeight((Activity) mContext);
            this.topBarHeight = topHeight;
            this.friendLayout = friendLayout;

            changeCompLayout = LayoutInflater.from(mContext).inflate(R.layout.guide_user_change_comp_layout, null);

            changeCompLayout.findViewById(R.id.guide_user_comp_next).setOnClickListener(this);
            changeCompLayout.findViewById(R.id.guide_user_comp_setup).setOnClickListener(this);

            // A null listener still makes the page clickable, so taps outside the buttons stay on
            // the overlay.
            changeCompLayout.setOnClickListener(null);

            LinearLayout topLayout = (LinearLayout) changeCompLayout.findViewById(R.id.guide_user_comp_topLayout);
            // Example: top 120, topHeight 96 and status bar 48 give 216 on KITKAT+ and 264 before
            // KITKAT.
            int height;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                height = view.getTop() + topHeight;
            } else {
                height = view.getTop() + topHeight + statusBarHeight;
            }
            LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            topLayout.setLayoutParams(topLayoutParams);

            // The page is placed inside this layout, and this layout is then attached to the decor
            // view.
            addView(changeCompLayout);
            show((Activity) mContext);
        }
    }

    /**
     * Reached only through guide_user_comp_next, so friendLayout, topBarHeight and statusBarHeight
     * are already set by showComTip.
     */
    private void showFriend() {
        if (changeCompLayout != null) {
            removeView(changeCompLayout);
        }
        // Inflated with the Context stored at construction, not with the one passed to showComTip.
        View friendRootLayout = LayoutInflater.from(mContext).inflate(R.layout.guide_user_friend_layout, null);

        friendRootLayout.findViewById(R.id.guide_user_friend_experience_btn).setOnClickListener(this);
        // Absorbs taps on empty areas of the friend page.
        friendRootLayout.setOnClickListener(null);

        LinearLayout topLayout = (LinearLayout) friendRootLayout.findViewById(R.id.guide_user_friend_topLayout);
        int height;
        // Example: friendLayout top 400, topBarHeight 96 and a 48-pixel status bar give 496 on
        // KITKAT and later, and 544 before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            height = friendLayout.getTop() + topBarHeight;
        } else {
            height = friendLayout.getTop() + topBarHeight + statusBarHeight;
        }
        LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        topLayout.setLayoutParams(topLayoutParams);

        addView(friendRootLayout);
    }

    /**
     * Attaches this view over the activity content through the decor view.
     */
    public void show(Activity activity) {
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this);
    }

    /**
     * Safe to reach from either dismiss button; it does nothing once the view is detached.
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
            // Next advances to the friend page; the two ids below both end the walkthrough.
            case R.id.guide_user_comp_next:
                showFriend();
                break;
            case R.id.guide_user_comp_setup:
                removeMaterialView();
                break;
            case R.id.guide_user_friend_experience_btn:
                removeMaterialView();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

}
