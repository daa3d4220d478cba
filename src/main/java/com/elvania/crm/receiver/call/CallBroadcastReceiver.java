package com.elvania.crm.receiver.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

/**
 * Base of the receivers of the local "intent.action.call" broadcast, whose int extra
 * call_status_key tells the state of a call (2: ended). Registered in the manifest for the
 * phone's state, it sends that broadcast when the phone is idle again after a call.
 */
public class CallBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TelephonyManager.EXTRA_STATE_IDLE.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("intent.action.call").putExtra("call_status_key", 2));
        }
    }
}
