package com.elvania.crm.widget.empty;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * What a list shows in place of rows: a message, and in the error state a retry prompt whose tap
 * goes to the EmptyViewListener.
 */
public class BaseEmptyView extends LinearLayout implements View.OnClickListener {

    public interface EmptyViewListener {
        void onErrorViewClick(BaseEmptyView view);
    }

    private final TextView textView;
    private final TextView actionView;
    private EmptyViewListener emptyViewListener;

    public BaseEmptyView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        textView = new TextView(context);
        actionView = new TextView(context);
        addView(textView);
        addView(actionView);
        actionView.setVisibility(GONE);
        setOnClickListener(this);
    }

    public void setEmptyViewListener(EmptyViewListener emptyViewListener) {
        this.emptyViewListener = emptyViewListener;
    }

    public CharSequence getText() {
        return textView.getText();
    }

    /** An action text marks the error state, in which a tap retries. */
    public void setText(String text, String action) {
        textView.setText(text);
        actionView.setText(action);
        actionView.setVisibility(action == null ? GONE : VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (actionView.getVisibility() == VISIBLE && emptyViewListener != null) {
            emptyViewListener.onErrorViewClick(this);
        }
    }
}
