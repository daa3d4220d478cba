package com.elvania.crm.util;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * Sizes and the status bar.
 */
public class DisplayUtil {

    public static int dip2px(int dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getWindowWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getStatusHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Draws the window under a translucent status bar; the given view, placed at the top of the
     * layout, takes the status bar's height so content stays below it.
     */
    public static void translucentStatus(Activity activity, View statusView) {
        if (statusView == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        statusView.getLayoutParams().height = getStatusHeight(activity);
        statusView.setVisibility(View.VISIBLE);
    }

    /**
     * Under a translucent status bar, pads the top of a view that replaces the top bar (such as a
     * search box) by the status bar's height, so it is not drawn under it.
     */
    public static void resetViewHeight(Activity activity, View view) {
        if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
            view.setPadding(view.getPaddingLeft(), getStatusHeight(activity), view.getPaddingRight(),
                    view.getPaddingBottom());
        }
    }

    /** Rows a paged list asks for at once. */
    public static int loadPageSize = 20;
}
