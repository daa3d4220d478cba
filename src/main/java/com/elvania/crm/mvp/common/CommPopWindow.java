/*
 * Shows a list of string choices in a popup below an anchor view and dims a given window to 70%
 * opacity while it is open. A tap dismisses the popup first and then reports the position and its
 * title to the listener. The dismiss listener restores full opacity however the popup closes.
 */
package com.elvania.crm.mvp.common;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * A drop-down of choices under an anchor; it dims the given window while it shows, and a choice
 * goes to the listener with its title.
 */
public class CommPopWindow extends PopupWindow {

    public interface onCommPopItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id, String title);
    }

    /**
     * May be null, and then no dimming happens.
     */
    private final Window window;

    public CommPopWindow(Context context, final String[] titles, final onCommPopItemClickListener listener, Window window) {
        super(context);
        this.window = window;
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                listener.onItemClick(parent, view, position, id, titles[position]);
            }
        });
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        // Focusable, so a touch outside or the back key closes the popup, which also runs the
        // dismiss listener.
        setFocusable(true);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setAlpha(1f);
            }
        });
    }

    public void showDialog(View anchor) {
        setAlpha(0.7f);
        showAsDropDown(anchor);
    }

    /**
     * Writes the alpha into the window's layout attributes: 0.7 dims the window and 1 restores it.
     */
    private void setAlpha(float alpha) {
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.alpha = alpha;
            window.setAttributes(params);
        }
    }
}
