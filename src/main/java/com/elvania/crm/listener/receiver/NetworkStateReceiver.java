/*
 * Receives connectivity broadcasts and tells the registered listeners whether the device is
 * online. Listeners live in a static list shared by all receiver instances and are managed only
 * through the static add and remove methods. Each broadcast gives every listener at most one call,
 * either connected or disconnected.
 */
package com.elvania.crm.listener.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

import com.isales.saas.crm.R;
import com.elvania.crm.util.Utils;

import java.util.ArrayList;

/**
 * 检测当前网络状态，网络变化时通知监听者
 *
 */
public class NetworkStateReceiver extends BroadcastReceiver {
    /** 网络状态改变的监听 */
    private static ArrayList<NetworkStateChangeListener> listeners;

    /**
     * add netstate change listener
     *
     * @param changeListener the listener must implements {@see NetworkStateChangeListener}
     */
    public static void addNetstateChangeListener(NetworkStateChangeListener changeListener) {
        // The list is created lazily on first registration; null and already registered listeners
        // are ignored, so no listener is called twice for one broadcast.
        if (listeners == null) {
            listeners = new ArrayList<NetworkStateChangeListener>();
        }

        if (changeListener != null && !listeners.contains(changeListener)) {
            listeners.add(changeListener);
        }
    }

    public static void removeNetstateChangeListener(NetworkStateChangeListener changeListener) {
        if (listeners != null && listeners.contains(changeListener)) {
            listeners.remove(changeListener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // If no listener was ever registered, the broadcast is ignored entirely, including the
        // toasts below.
        if (listeners == null) {
            return;
        }

        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            Utils.showToast(R.string.network_disable);
            return;
        }

        State wifi = null, gprs = null;
        NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (wifiInfo != null) {
            wifi = wifiInfo.getState();
        }
        if (mobileInfo != null) {
            gprs = mobileInfo.getState();
        }

        // Online means Wi-Fi or mobile is CONNECTED; a missing NetworkInfo leaves its state null,
        // which counts as offline. For example, Wi-Fi DISCONNECTED and no mobile network gives the
        // toast and a disconnected() call to each listener.
        if (State.CONNECTED != wifi && State.CONNECTED != gprs) {
            Utils.showToast(R.string.network_disconnected);
            for (NetworkStateChangeListener listener : listeners) {
                listener.disconnected();
            }
            return;
        }

        for (NetworkStateChangeListener listener : listeners) {
            listener.connected();
        }
    }

    public interface NetworkStateChangeListener {
        /**
         * call back when the network connected
         */
        public void connected();

        /**
         * call back when the network disconnected
         */
        public void disconnected();
    }
}
