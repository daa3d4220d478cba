package com.elvania.crm.widget.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.elvania.crm.data.model.PopModel;

import java.util.List;

/**
 * Builds and shows the app's popups.
 */
public class PopupWindowFactory {

    /** Shows the list below the anchor's right end and returns it. */
    public static NormalListPopupWindow createNormalListPopupWindow(Context context, View anchor, List<PopModel> models) {
        NormalListPopupWindow popupWindow = new NormalListPopupWindow(context, models);
        popupWindow.showAsDropDown(anchor, 0, 0, Gravity.END);
        return popupWindow;
    }

    /**
     * Shows the list centred below the anchor with the window dimmed behind it, and returns it;
     * the caller restores the window when the popup is dismissed. The row titled curTitle is the
     * current choice and shows selected.
     */
    public static NormalListPopupWindow createCenterListPopupWindow(Activity activity, View anchor, List<PopModel> models,
                                                                   String curTitle) {
        NormalListPopupWindow popupWindow = new NormalListPopupWindow(activity, models);
        for (int i = 0; i < models.size(); i++) {
            if (models.get(i).getTitle().equals(curTitle)) {
                popupWindow.setCurrent(i);
            }
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.7f;
        activity.getWindow().setAttributes(lp);
        popupWindow.showAsDropDown(anchor, 0, 0, Gravity.CENTER_HORIZONTAL);
        return popupWindow;
    }
}
