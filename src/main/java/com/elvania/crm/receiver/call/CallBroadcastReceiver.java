package com.elvania.crm.receiver.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the receivers of the local "intent.action.call" broadcast, whose int extra
 * call_status_key tells the state of a call (2: ended).
 */
public class CallBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
