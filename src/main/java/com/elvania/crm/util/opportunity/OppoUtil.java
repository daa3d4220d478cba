/*
 * Holds opportunity actions used from lists and detail pages. Edit, transfer and delete each first
 * check the user's privilege for that operation and stop with a toast when it is missing. Transfer
 * and delete meet in send. On a success reply, send toasts and broadcasts the opportunity, and for
 * a delete it also calls the given listener. All three cast the context to FragmentActivity, so
 * callers must pass one.
 */
package com.elvania.crm.util.opportunity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.elvania.crm.activity.opportunity.OppoCreatActivity;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.opportunity.OppoInfo;
import com.elvania.crm.data.model.trail.TrailMemberInfo;
import com.elvania.crm.retrofit.callback.ToastRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.MemberPickDialog;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.isales.saas.crm.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;


/**
 * Opportunity steps that lists and pages share: amounts, edit, transfer and delete. A transfer or
 * delete that the server takes is broadcast locally ("com.action.oppo.info.update" /
 * "com.action.oppo.info.remove", the OppoInfo under "data").
 */
public class OppoUtil {

    public static final String ACTION_UPDATE = "com.action.oppo.info.update";
    public static final String ACTION_REMOVE = "com.action.oppo.info.remove";

    /** The number in the DecimalFormat pattern; "0" for none. */
    public static String numberFormat(BigDecimal number, String pattern) {
        // A null amount is formatted as zero under the same pattern. DecimalFormat rounds
        // half-even, so pattern "0.00" turns 2.345 into "2.34" and 2.355 into "2.36".
        return new DecimalFormat(pattern).format(number == null ? BigDecimal.ZERO : number);
    }

    public static void editOppo(Context context, boolean isEdit, String oppoId, Long employeeId) {
        // The privilege is checked against the employee id the caller passes, not anything read
        // from the opportunity.
        if (!DataUtils.isPrivileged("Opportunity", "update", employeeId)) {
            Utils.showToast("没有编辑权限");
            return;
        }
        Intent intent = new Intent(context, OppoCreatActivity.class);
        intent.putExtra("isEdit", isEdit);
        // isEdit and oppoId ride as extras; the started screen's result comes back to the
        // activity's onActivityResult under request code 40005.
        intent.putExtra("oppoId", oppoId);
        ((FragmentActivity) context).startActivityForResult(intent, 40005);
    }

    /** Picks the colleague to hand the opportunity to, then hands it over. */
    public static void transferOppo(final Context context, final OppoInfo oppoInfo, final Long employeeId) {
        if (!DataUtils.isPrivileged("Opportunity", "transfer", employeeId)) {
            Utils.showToast("没有转移权限");
            return;
        }
        // The request is built only inside onPick, so nothing is sent unless a colleague is
        // picked.
        MemberPickDialog.show((FragmentActivity) context, new MemberPickDialog.OnMemberPickListener() {
            @Override
            public void onPick(TrailMemberInfo member) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", String.valueOf(oppoInfo.getId()));
                params.put("userId", String.valueOf(member.getUserId()));
                // CONSTANT_OWNERID carries the acting employee, while userId carries the picked
                // colleague.
                params.put("CONSTANT_OWNERID", String.valueOf(employeeId));
                // No listener is passed, so a transfer is reported only through the ACTION_UPDATE
                // broadcast.
                send(context, R.string.action_oppo_transfer, params, oppoInfo, ACTION_UPDATE, R.string.oppo_transfer_success, null);
            }
        });
    }

    public static void delDialog(final OppoInfo oppoInfo, final Context context, final Long employeeId, final OnDeleteListener listener) {
        if (!DataUtils.isPrivileged("Opportunity", "delete", employeeId)) {
            Utils.showToast("没有删除权限");
            return;
        }
        final ConfirmDialog confirmDialog = new ConfirmDialog((FragmentActivity) context);
        confirmDialog.setMessageText(context.getString(R.string.oppo_delete_message));
        confirmDialog.setShowConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", String.valueOf(oppoInfo.getId()));
                params.put("CONSTANT_OWNERID", String.valueOf(employeeId));
                // Deletes pass both the listener and ACTION_REMOVE, so the caller and the local
                // receivers all hear of it.
                send(context, R.string.action_oppo_del, params, oppoInfo, ACTION_REMOVE, R.string.oppo_delete_success, listener);
            }
        });
        confirmDialog.show();
    }

    private static void send(final Context context, int action, Map<String, String> params, final OppoInfo oppoInfo,
                             final String broadcast, final int successText, final OnDeleteListener listener) {
        // Everything in success runs only on the server's success reply; otherwise nothing is
        // broadcast and no listener is called.
        HttpRequestProxy.getInstance().request(Result.class, action, params, new ToastRequestCallback<Object>() {
            @Override
            public void success(Object o) {
                Utils.showToast(successText);
                Intent intent = new Intent(broadcast);
                // The whole OppoInfo travels under "data", so receivers can match the record
                // without another request.
                intent.putExtra("data", oppoInfo);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                // Only deletes supply a listener, so transfers skip this.
                if (listener != null) {
                    listener.onDelete(oppoInfo);
                }
            }
        }, true);
    }

    /** Hears that the server deleted the opportunity. */
    public interface OnDeleteListener {
        void onDelete(OppoInfo oppoInfo);
    }
}
