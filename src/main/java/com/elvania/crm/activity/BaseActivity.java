package com.elvania.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * A screen with the shared top bar that can tell the app's other screens of a change through a
 * local broadcast.
 */
public abstract class BaseActivity extends CommonActivity {

    /** Sends the action with the data as extras to the receivers registered in this app only. */
    public void sendBroadcastLocal(String action, Bundle data) {
        Intent intent = new Intent(action);
        if (data != null) {
            intent.putExtras(data);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
