package com.elvania.crm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A layout that the soft keyboard resizes; the listener hears whether it went up.
 */
public class ResizeLinearLayout extends LinearLayout {

    public interface OnLinearLayoutResizeListener {
        void onResize(boolean up, int changedValue);
    }

    public ResizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
