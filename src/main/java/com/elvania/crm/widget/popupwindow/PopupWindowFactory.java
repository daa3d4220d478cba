package com.elvania.crm.widget.popupwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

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
}
