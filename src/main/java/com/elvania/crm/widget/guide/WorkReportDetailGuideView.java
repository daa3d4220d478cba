/*
 * Shows a one-page tip on a work report detail screen once per install, scrolling the report's
 * list first so the relevant section sits under the tip. showView checks and sets the
 * "guide_workreport_detail" flag and scrolls the list by a computed amount. It then sizes the
 * page's top spacer to a fixed height plus the status bar and attaches this view to the decor
 * view. The acknowledge button detaches the overlay and scrolls the list back by the same amount.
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
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkReportDetailGuideView extends RelativeLayout implements View.OnClickListener {

    protected final Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * Stored at construction; showView casts it to Activity, so it must be one.
     */
    private Context mContext;
    private int statusBarHeight;
    /**
     * Kept so onClick can scroll the same list back.
     */
    private PullToRefreshListView prListView;
    /**
     * Signed distance scrolled in showView and reversed in onClick.
     */
    private int scrollHeight;

    public WorkReportDetailGuideView(Context context) {
        super(context);
        init(context);
    }

    public WorkReportDetailGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WorkReportDetailGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WorkReportDetailGuideView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * checkerAboverHeight is a pixel offset that is compared against 265 dp converted to pixels.
     */
    public void showView(PullToRefreshListView listView, int checkerAboverHeight) {
        SharedPreferences share = MainApplication.getInstance().getContext()
                .getSharedPreferences("GuideShare", Context.MODE_PRIVATE);
        boolean isGuideShown = share.getBoolean("guide_workreport_detail", false);
        if (!isGuideShown) {
            share.edit().putBoolean("guide_workreport_detail", true).commit();
            // Example: if 265 dp converts to 795 px, a checkerAboverHeight of 1000 gives 205 and
            // scrolls the list down 205 px. Any value below 795 gives a negative amount, which
            // scrolls up.
            this.scrollHeight = checkerAboverHeight - DisplayUtil.dip2px(265);
            // Scrolls the inner refreshable list, the same view that onClick scrolls back.
            listView.getRefreshableView().scrollBy(0, scrollHeight);
            statusBarHeight = DisplayUtil.getStatusHeight((Activity) mContext);

            this.prListView = listView;

            // A fixed spacer height, not one measured from an anchor; the status bar height is
            // always added, with no version check.
            int height = DisplayUtil.dip2px(308);
            height += statusBarHeight;

            View rootLayout = LayoutInflater.from(mContext).inflate(
                    R.layout.guide_workreport_detail_layout, null);
            rootLayout.setLayoutParams(new AbsListView. LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            rootLayout.findViewById(R.id.guide_workreport_detail_know_btn).setOnClickListener(this);
            // Makes the page clickable without an action, so taps on empty areas do not reach the
            // scrolled list.
            rootLayout.setOnClickListener(null);
            LinearLayout topLayout = rootLayout.findViewById(R.id.guide_workreport_detail_topLayout);

            LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, height);
            topLayout.setLayoutParams(topLayoutParams);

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
        case R.id.guide_workreport_detail_know_btn:
            removeMaterialView();
            // prListView is assigned only when the guide was actually shown, so the undo happens
            // only for a scroll that took place.
            if (prListView != null) {
                // Negating the stored amount returns the list to its position before showView
                // scrolled it.
                prListView.getRefreshableView().scrollBy(0, -scrollHeight);
            }
            break;

        default:
            break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

}
