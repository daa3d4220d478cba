/*
 * Shows short toasts through the context given at construction.
 */
package com.elvania.crm.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts over the given screen.
 */
public class ToastUtil {

    private final Context context;

    public ToastUtil(Context context) {
        this.context = context;
    }

    public void showToast(String text) {
        // Toast.makeText needs a thread with a Looper, so this is called from the main thread.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
