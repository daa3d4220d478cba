package com.elvania.crm.widget.empty;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.isales.saas.crm.R;

/**
 * Stands over a list while it loads or after it failed; hidden while the content shows. A tap in
 * the error state goes to the view's click listener.
 */
public class BasicEmptyView extends TextView {

    public BasicEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void showLoading() {
        setText(R.string.loading);
        setVisibility(VISIBLE);
    }

    public void showContent() {
        setVisibility(GONE);
    }

    public void showError() {
        setText(getContext().getString(R.string.common_load_error) + "，" + getContext().getString(R.string.common_retry));
        setVisibility(VISIBLE);
    }
}
