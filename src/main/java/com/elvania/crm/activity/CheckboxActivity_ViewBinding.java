/*
 * Binds four views of CheckboxActivity, found by id in the source view, into the target's fields
 * when the binding is constructed, and clears them again in unbind. Each lookup is required, so a
 * missing id or a view of the wrong type fails during construction with the quoted field name.
 */
package com.elvania.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.isales.saas.crm.R;

public class CheckboxActivity_ViewBinding<T extends CheckboxActivity> implements Unbinder {
    protected T target;

    @UiThread
    public CheckboxActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.mList = Utils.findRequiredViewAsType(source, R.id.common_checkbox_list, "field 'mList'", RecyclerView.class);
        target.mTopTitle = Utils.findRequiredViewAsType(source, R.id.topbar_title, "field 'mTopTitle'", TextView.class);
        target.mAllSelectTv = Utils.findRequiredViewAsType(source, R.id.count_filter_reset, "field 'mAllSelectTv'", TextView.class);
        target.mConfirmTv = Utils.findRequiredViewAsType(source, R.id.count_filter_sure, "field 'mConfirmTv'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // The target is nulled at the end, so a second unbind call throws here instead of clearing
        // fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mList = null;
        target.mTopTitle = null;
        target.mAllSelectTv = null;
        target.mConfirmTv = null;

        this.target = null;
    }
}
