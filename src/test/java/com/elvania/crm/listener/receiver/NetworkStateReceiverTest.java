/*
 * Checks that the receiver declared in the manifest reacts to connectivity broadcasts: it toasts
 * when the network goes and calls registered listeners in order. Listeners are added through a
 * static method, so the test removes its own in finally so that later tests' broadcasts don't
 * reach it.
 */
package com.elvania.crm.listener.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elvania.crm.AppTestSupport;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NetworkStateReceiverTest extends AppTestSupport {

    /**
     * Records callbacks in order; one loss followed by one return gives "down up ".
     */
    private final StringBuilder events = new StringBuilder();

    /**
     * Wifi takes the given state while mobile stays disconnected, so wifi alone decides; idling
     * the main looper then delivers the broadcast.
     */
    private void setState(ConnectivityManager cm, NetworkInfo.State wifi) {
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                null, ConnectivityManager.TYPE_WIFI, 0, true, wifi));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                null, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void manifestReceiverTellsListenersWhenTheNetworkGoesAndComes() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkStateReceiver.NetworkStateChangeListener listener = new NetworkStateReceiver.NetworkStateChangeListener() {
            @Override
            public void connected() {
                events.append("up ");
            }

            @Override
            public void disconnected() {
                events.append("down ");
            }
        };
        NetworkStateReceiver.addNetstateChangeListener(listener);
        try {
            setState(cm, NetworkInfo.State.DISCONNECTED);
            // The toast is checked right after the loss, and the listener's record only after
            // reconnection.
            assertEquals("网络连接已断开", ShadowToast.getTextOfLatestToast());
            setState(cm, NetworkInfo.State.CONNECTED);
            assertEquals("down up ", events.toString());
        } finally {
            NetworkStateReceiver.removeNetstateChangeListener(listener);
        }
    }
}
