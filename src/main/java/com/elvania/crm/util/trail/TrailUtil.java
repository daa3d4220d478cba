/*
 * Two helpers for lead screens: a confirm dialog that offers to create an opportunity for a
 * customer, and a map lookup that tolerates a null map.
 */
package com.elvania.crm.util.trail;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.isales.saas.crm.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.elvania.crm.activity.opportunity.OppoCreatActivity;
import com.elvania.crm.widget.customer.ConfirmDialog;

import java.util.Map;

public class TrailUtil {
    /**
     * The context must be a FragmentActivity, since it is cast to one for the dialog. Confirming
     * starts OppoCreatActivity with the customer id and name as extras and then dismisses the
     * dialog; the given listener runs on dismissal.
     */
    public static void addOppoDialog(final Context mContext, final String customName, final String customId, DialogInterface.OnDismissListener listener) {
        final ConfirmDialog confirmDialog = new ConfirmDialog((FragmentActivity) mContext);
        confirmDialog.setCenter(true);
        confirmDialog.setmCancelText(mContext.getResources().getString(R.string.trail_add_cancel));
        confirmDialog.setmConfirmText(mContext.getResources().getString(R.string.trail_add_sure));
        confirmDialog.setMessageText(mContext.getString(R.string.trail_tip_add_oppo));
        confirmDialog.setDismissListener(listener);
        confirmDialog.setShowConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Intent intent = new Intent(mContext, OppoCreatActivity.class);
                intent.putExtra("customerId", customId);
                intent.putExtra("customerName", customName);
                mContext.startActivity(intent);
                confirmDialog.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        confirmDialog.show();
    }

    /**
     * Returns "" when the map is null or lacks the key. A key that is present with a null value
     * returns null, because only containsKey is checked.
     */
    public static String getEntryValue(Map<String, String> entryMap, String key) {
        String value;
        if (entryMap != null && entryMap.containsKey(key)) {
            value = entryMap.get(key);
        } else {
            value = "";
        }
        return value;
    }
}
