/*
 * Binds an approval screen's views and click handlers to an ApprovalDetailActivity, and later
 * releases them. The constructor looks up each view by id in the inflated layout and stores it in
 * a field of the target activity. Each button's click is routed to the matching onClick method on
 * the activity. unbind reverses this in a fixed order: it clears the activity's fields, detaches
 * the button listeners, then drops the target. The constructor must run once on the UI thread
 * before unbind, and unbind may run only once.
 */
package com.elvania.crm.activity.approval;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.isales.saas.crm.R;

public class ApprovalDetailActivity_ViewBinding<T extends ApprovalDetailActivity> implements Unbinder {
  /**
   * Set by the constructor and nulled at the end of unbind; a null value is how a second unbind
   * call is detected.
   */
  protected T target;

  /**
   * The eight clickable views are kept here so unbind can still reach them to detach listeners
   * after the target's own fields have been cleared.
   */
  private View passView;

  private View turnView;

  private View backSpaceView;

  private View rejectView;

  private View modifyView;

  private View handlingView;

  private View handledView;

  private View confirmView;

  /**
   * source must be the inflated layout. Each required lookup fails with an error naming the field
   * if the layout lacks that id, and castView fails if the found view is not a TextView.
   */
  @UiThread
  public ApprovalDetailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Line views are bound as plain Views, while buttons are cast to TextView. One lookup result
    // is shared by the target field, the kept reference and the listener.
    target.linePass = Utils.findRequiredView(source, R.id.approval_line_pass, "field 'linePass'");
    View view;
    view =
        Utils.findRequiredView(source, R.id.approval_pass, "field 'btnPass' and method 'onClickPass'");
    target.btnPass = Utils.castView(view, R.id.approval_pass, "field 'btnPass'", TextView.class);
    passView = view;
    // The debouncing listener ignores a click that arrives before the previous one has been
    // handled, so a burst of taps does not run onClickPass twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickPass();
      }
    });
    target.lineTurn = Utils.findRequiredView(source, R.id.approval_line_turn, "field 'lineTurn'");
    view =
        Utils.findRequiredView(source, R.id.approval_turn, "field 'btnTurn' and method 'onClickTurn'");
    target.btnTurn = Utils.castView(view, R.id.approval_turn, "field 'btnTurn'", TextView.class);
    turnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickTurn();
      }
    });
    target.lineBackSpace =
        Utils.findRequiredView(source, R.id.approval_line_backspace, "field 'lineBackSpace'");
    view =
        Utils.findRequiredView(source, R.id.approval_backspace, "field 'btnBackSpace' and method 'onClickBackSpace'");
    target.btnBackSpace =
        Utils.castView(view, R.id.approval_backspace, "field 'btnBackSpace'", TextView.class);
    backSpaceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickBackSpace();
      }
    });
    target.lineReject = Utils.findRequiredView(source, R.id.approval_line_reject, "field 'lineReject'");
    view =
        Utils.findRequiredView(source, R.id.approval_reject, "field 'btnReject' and method 'onClickReject'");
    target.btnReject = Utils.castView(view, R.id.approval_reject, "field 'btnReject'", TextView.class);
    rejectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickReject();
      }
    });
    target.lineModify = Utils.findRequiredView(source, R.id.approval_line_modify, "field 'lineModify'");
    view =
        Utils.findRequiredView(source, R.id.approval_modify, "field 'btnModify' and method 'onClickModify'");
    target.btnModify = Utils.castView(view, R.id.approval_modify, "field 'btnModify'", TextView.class);
    modifyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickModify();
      }
    });
    target.lineHandling =
        Utils.findRequiredView(source, R.id.approval_line_handling, "field 'lineHandling'");
    view =
        Utils.findRequiredView(source, R.id.approval_handling, "field 'btnHandling' and method 'onClickHandling'");
    target.btnHandling =
        Utils.castView(view, R.id.approval_handling, "field 'btnHandling'", TextView.class);
    handlingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickHandling();
      }
    });
    target.lineHandled =
        Utils.findRequiredView(source, R.id.approval_line_handled, "field 'lineHandled'");
    view =
        Utils.findRequiredView(source, R.id.approval_handled, "field 'btnHandled' and method 'onClickHandled'");
    target.btnHandled =
        Utils.castView(view, R.id.approval_handled, "field 'btnHandled'", TextView.class);
    handledView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickHandled();
      }
    });
    // Confirm is the only button bound without a matching line view, so unbind clears seven line
    // fields but eight button fields.
    view =
        Utils.findRequiredView(source, R.id.approval_confirm, "field 'btnConfirm' and method 'onClickConfirm'");
    target.btnConfirm =
        Utils.castView(view, R.id.approval_confirm, "field 'btnConfirm'", TextView.class);
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickConfirm();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the activity's fields first means it no longer refers to any bound view once
    // unbinding is done.
    target.linePass = null;
    target.btnPass = null;
    target.lineTurn = null;
    target.btnTurn = null;
    target.lineBackSpace = null;
    target.btnBackSpace = null;
    target.lineReject = null;
    target.btnReject = null;
    target.lineModify = null;
    target.btnModify = null;
    target.lineHandling = null;
    target.btnHandling = null;
    target.lineHandled = null;
    target.btnHandled = null;
    target.btnConfirm = null;

    // Each anonymous listener captures the target, so leaving one attached would keep the activity
    // reachable from the view tree for as long as the view exists.
    passView.setOnClickListener(null);
    passView = null;
    turnView.setOnClickListener(null);
    turnView = null;
    backSpaceView.setOnClickListener(null);
    backSpaceView = null;
    rejectView.setOnClickListener(null);
    rejectView = null;
    modifyView.setOnClickListener(null);
    modifyView = null;
    handlingView.setOnClickListener(null);
    handlingView = null;
    handledView.setOnClickListener(null);
    handledView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;

    // Nulling the target last marks the binding as cleared for the check at the start of this
    // method.
    this.target = null;
  }
}
