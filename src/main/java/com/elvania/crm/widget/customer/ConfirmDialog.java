/*
 * Builds a message dialog whose setters only store values. onStart, which runs each time the
 * dialog shows, copies them onto the layout's message, confirm and cancel views, so values set
 * while the dialog is open appear only when it next shows. A null confirm or cancel text keeps the
 * layout's own words.
 */
package com.elvania.crm.widget.customer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.isales.saas.crm.R;

/**
 * A message with confirm and cancel buttons (cancel closes it unless given its own listener), on
 * confirm_dialog_center unless the caller sets another layout with the same ids. The texts and click
 * listeners are put on the views when the dialog shows.
 */
public class ConfirmDialog extends Dialog {

    /**
     * When true, centres the message; false leaves the gravity as it already is.
     */
    private boolean center;
    private String mConfirmText;
    private String mCancelText;
    private String messageText;
    private View.OnClickListener showConfirm;
    private View.OnClickListener mCancelClickListener;

    public ConfirmDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature must be requested before setContentView; Android throws if it is
        // requested after content is set.
        setContentView(R.layout.confirm_dialog_center);
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        setOnDismissListener(listener);
    }

    public void setCenter(boolean center) {
        this.center = center;
    }

    public void setmConfirmText(String mConfirmText) {
        this.mConfirmText = mConfirmText;
    }

    public void setmCancelText(String mCancelText) {
        this.mCancelText = mCancelText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public void setShowConfirm(View.OnClickListener showConfirm) {
        this.showConfirm = showConfirm;
    }

    public void setmCancelClickListener(View.OnClickListener mCancelClickListener) {
        this.mCancelClickListener = mCancelClickListener;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The layout in use must hold all three ids as TextViews.
        TextView message = (TextView) findViewById(R.id.tv_confirm_message);
        TextView confirm = (TextView) findViewById(R.id.btn_confirm_ok);
        TextView cancel = (TextView) findViewById(R.id.btn_confirm_cancel);
        message.setText(messageText);
        if (center) {
            message.setGravity(Gravity.CENTER);
        }
        if (mConfirmText != null) {
            confirm.setText(mConfirmText);
        }
        if (mCancelText != null) {
            cancel.setText(mCancelText);
        }
        // The confirm listener is used as given; confirm does not close the dialog, so that
        // listener has to dismiss it if needed.
        confirm.setOnClickListener(showConfirm);
        // With no cancel listener, cancel only dismisses the dialog.
        cancel.setOnClickListener(mCancelClickListener != null ? mCancelClickListener : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
