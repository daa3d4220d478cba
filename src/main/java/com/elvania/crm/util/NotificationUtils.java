package com.elvania.crm.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import com.elvania.crm.storage.MainApplication;

/**
 * Posts and clears the app's status-bar notifications.
 */
public class NotificationUtils {

    private static final NotificationUtils INSTANCE = new NotificationUtils();

    private PendingIntent contentIntent;

    public static NotificationUtils getInstance() {
        return INSTANCE;
    }

    private static NotificationManager manager() {
        return (NotificationManager) MainApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The intent a tap on the next shown notification opens, unless it names one itself. */
    public NotificationUtils setContentIntent(PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
        return this;
    }

    public void showNotification(int id, Notification notification) {
        if (notification.contentIntent == null) {
            notification.contentIntent = contentIntent;
        }
        manager().notify(id, notification);
    }

    public void cancleNotification(int id) {
        manager().cancel(id);
    }
}
