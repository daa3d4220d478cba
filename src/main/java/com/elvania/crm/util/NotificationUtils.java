/*
 * Posts, replaces and clears the app's status-bar notifications through one shared instance built
 * on the application context. A content intent passed to setContentIntent is kept and used by
 * every notification shown afterwards, so callers set it before a show call. builder supplies the
 * icon, the app-name title and the text, and every show path posts through showNotification by id,
 * so reusing an id replaces the earlier notification.
 */
package com.elvania.crm.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.elvania.crm.storage.MainApplication;
import com.isales.saas.crm.R;

/**
 * The app's status-bar notifications. The content intent set last is the one a tap opens.
 */
public class NotificationUtils {

    private static final String CHANNEL_ID = "crm";
    private static NotificationUtils instance;

    private final Context context;
    private final NotificationManager manager;
    private PendingIntent contentIntent;

    private NotificationUtils(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a notification needs a channel; creating it once here with default
        // importance lets builder name it by CHANNEL_ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public static synchronized NotificationUtils getInstance() {
        if (instance == null) {
            instance = new NotificationUtils(MainApplication.getInstance());
        }
        return instance;
    }

    public NotificationUtils setContentIntent(PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
        return this;
    }

    /** A lasting notification that work is going on. */
    public void showSendingNotification(int id, CharSequence text) {
        // setProgress(0, 0, true) shows an indeterminate bar, and ongoing stops the user from
        // swiping it away, so cancleNotification with the same id has to end it.
        showNotification(id, builder(text).setOngoing(true).setProgress(0, 0, true).build());
    }

    /** A plain notification that a tap clears. */
    public void showCommonNotification(int id, CharSequence text) {
        showNotification(id, builder(text).setAutoCancel(true).build());
    }

    /** The notification opens the content intent set last unless it has its own. */
    public void showNotification(int id, Notification notification) {
        // Only notifications built without an intent, such as ones built by callers, get the
        // shared one, so their own intent wins.
        if (notification.contentIntent == null) {
            notification.contentIntent = contentIntent;
        }
        manager.notify(id, notification);
    }

    public void cancleNotification(int id) {
        manager.cancel(id);
    }

    @SuppressWarnings("deprecation")
    private Notification.Builder builder(CharSequence text) {
        // From O the channel id has to be given for the notification to show; before O only the
        // channel-less constructor exists.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        builder.setSmallIcon(R.mipmap.icon_app).setContentTitle(context.getString(R.string.app_name))
                .setContentText(text).setTicker(text);
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        return builder;
    }
}
