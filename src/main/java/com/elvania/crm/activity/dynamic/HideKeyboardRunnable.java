/*
 * Hides the soft keyboard for DynamicCreateActivity's mContent view whenever this runnable runs.
 */
package com.elvania.crm.activity.dynamic;

import com.elvania.crm.util.ViewHelper;

class HideKeyboardRunnable implements Runnable {
    final DynamicCreateActivity activity;

    HideKeyboardRunnable(DynamicCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ViewHelper.hideKeyboard(activity.mContent);
    }
}
