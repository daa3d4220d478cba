/*
 * Shows a one-page tip for creating a work report once per install, drawn over the given
 * activity's content. showView checks and sets the "guide_creat_workreport" flag, inflates the
 * page and attaches this view to the decor view. The page's button hides this view and detaches
 * it.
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

public class CreateWorkReportGuideView extends RelativeLayout {

    public CreateWorkReportGuideView(Context context) {
        super(context);
        init(context);
    }

    public CreateWorkReportGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CreateWorkReportGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CreateWorkReportGuideView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Empty; every constructor calls it, but it keeps no state.
     */
    private void init(Context mContext) {

    }

    /**
     * Takes the Activity directly, so no context cast is needed; does nothing once the flag is
     * true.
     */
    public void showView(final Activity activity) {
        SharedPreferences share = MainApplication.getInstance().getContext()
                .getSharedPreferences("GuideShare", Context.MODE_PRIVATE);

        boolean isGuideShown = share.getBoolean("guide_creat_workreport", false);
        if (!isGuideShown) {
            // Committed before the page is built, so the tip is offered at most once even if a
            // later step fails.
            share.edit().putBoolean("guide_creat_workreport", true).commit();
            View rootView = LayoutInflater.from(activity).inflate(
                    R.layout.guide_create_workreport_layout, null);

            // A null listener still makes the page clickable, so taps on empty areas are absorbed.
            rootView.setOnClickListener(null);
            rootView.findViewById(R.id.guide_create_workreport_know_btn).setOnClickListener(
                    new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            // The view is hidden first, so it stays invisible even when the
                            // guarded removal below finds no parent.
                            setVisibility(View. GONE);
                            removeMaterialView();
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
            // The page goes into this layout first, and this layout is then added to the decor
            // view.
            addView(rootView);
            ((ViewGroup) activity.getWindow().getDecorView()).addView(this);
        }
    }

    /**
     * Detaches only when attached, so repeated dismissals are harmless.
     */
    private void removeMaterialView() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
