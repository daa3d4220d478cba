package com.elvania.crm.mvp.market.callback;

import android.view.MotionEvent;

/** Hears a touch on the drag handle of a list row. */
public interface OnItemTouchListener {
    void onItemTouch(int position, MotionEvent event);
}
