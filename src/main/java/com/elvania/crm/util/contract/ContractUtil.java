/*
 * Deletes a contract payment entry once the user confirms, then broadcasts locally so the payment
 * screens can refresh. Nothing is sent until the confirm button is tapped. The broadcast goes only
 * through LocalBroadcastManager, so only receivers registered with it in this app hear
 * ACTION_PAYMENT_UPDATE.
 */
package com.elvania.crm.util.contract;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.contract.PaymentItem;
import com.elvania.crm.retrofit.callback.ToastRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.isales.saas.crm.R;

import java.util.HashMap;
import java.util.Map;


/**
 * Contract payment actions shared by the payment screens.
 */
public class ContractUtil {

    /** Sent locally after a payment entry changed, so the lists showing it reload. */
    public static final String ACTION_PAYMENT_UPDATE = "com.action.contract.payment.update";

    /** Asks first, then deletes the entry on the server and tells the payment lists. */
    public static void showDeletePayment(final Context context, final PaymentItem item) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(context);
        confirmDialog.setMessageText(context.getString(R.string.contract_payment_delete_msg));
        confirmDialog.setCenter(true);
        confirmDialog.setmCancelText(context.getString(R.string.cancel));
        confirmDialog.setShowConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog first; the request and its reply carry on without it.
                confirmDialog.dismiss();
                Map<String, String> params = new HashMap<String, String>();
                // Only the entry's id is posted, as text: id 42 goes as "42".
                params.put("id", String.valueOf(item.getId()));
                HttpRequestProxy.getInstance().request(Result.class, R.string.action_contract_deletePayment, params,
                        new ToastRequestCallback<Result>(R.string.common_load_error) {
                            @Override
                            public void success(Result result) {
                                Utils.showToast(R.string.contract_delete_success);
                                // Sent only after the success reply. It carries no extras, so
                                // receivers learn only that some entry changed, not which one.
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_PAYMENT_UPDATE));
                            }
                        }, true);
            }
        });
        confirmDialog.show();
    }
}
