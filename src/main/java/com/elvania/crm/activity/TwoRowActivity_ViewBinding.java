/*
 * Butter Knife binding for TwoRowActivity. The constructor finds the start and end EditText views
 * by id in the given source view and assigns them to the activity's fields. unbind nulls both
 * fields and drops the target.
 */
package com.elvania.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.isales.saas.crm.R;

public class TwoRowActivity_ViewBinding<T extends TwoRowActivity> implements Unbinder {
  protected T target;

  @UiThread
  public TwoRowActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mStartEt = Utils.findRequiredViewAsType(source, R.id.filter_two_row_start_et, "field 'mStartEt'", EditText.class);
    target.mEndEt = Utils.findRequiredViewAsType(source, R.id.filter_two_row_end_et, "field 'mEndEt'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind works only once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mStartEt = null;
    target.mEndEt = null;

    this.target = null;
  }
}
