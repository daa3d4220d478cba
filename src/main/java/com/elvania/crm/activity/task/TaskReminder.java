/*
 * Pulls the user's reminder list from the server, writes each task to the local database under the
 * current user id and schedules a wake-up alarm for each task. Stored rows of the user that the
 * server no longer returns are deleted. set, cancel and the private pending share one
 * PendingIntent recipe keyed by task id, so cancel finds an alarm that set made. Network and
 * server errors are ignored, which leaves stored tasks and alarms as they were.
 */
package com.elvania.crm.activity.task;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.elvania.crm.data.model.task.ScheduleTask;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.dao.task.ScheduleTaskDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.Utils;
import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import retrofit.RetrofitError;

/**
 * Keeps the user's tasks on the phone and sets an alarm for each reminder still ahead; the
 * alarm wakes TaskReceiver with the task.
 */
public class TaskReminder {

    /**
     * Id of the notification channel that set creates on Android O and later.
     */
    public static final String CHANNEL_ID = "task";
    private static final Logger logger = LoggerFactory.getLogger(TaskReminder.class);

    /** Fetches the user's task reminders, stores them and sets their alarms; dropped tasks lose theirs. */
    public static void sync(final Context context) {
        HttpRequestProxy.getInstance().request(new TypeToken<List<ScheduleTask>>() {
        }.getType(), R.string.action_task_remind_list, null, new SubRequestCallback<List<ScheduleTask>>() {
            @Override
            public void success(List<ScheduleTask> tasks) {
                try {
                    ScheduleTaskDaoImpl dao = DBHelper.getInstance().getDao(ScheduleTask.class);
                    Long userId = DataUtils.getUserId();
                    // Ids the server returned in this run; the second loop deletes every stored
                    // task of the user whose id is not among them.
                    Set<Long> ids = new HashSet<Long>();
                    for (ScheduleTask task : tasks) {
                        task.setUserId(userId);
                        dao.createOrUpdate(task);
                        set(context, task);
                        ids.add(task.getId());
                    }
                    for (ScheduleTask old : dao.getTasks(userId)) {
                        if (!ids.contains(old.getId())) {
                            dao.deleteDataById(userId, old.getId());
                        }
                    }
                } catch (Exception e) {
                    // A failure here ends the sync at that point; tasks handled before it are
                    // already stored and scheduled.
                    logger.error(Utils.getStackTrace(e));
                }
            }

            @Override
            public void responseError(int resultCode, String errorMessage) {
            }

            @Override
            public void serverFailure(RetrofitError error) {
            }
        }, false);
    }

    /** Sets the task's alarm at its remind time, if that is still ahead. */
    public static void set(Context context, ScheduleTask task) {
        long at;
        try {
            // Parsed in the device's time zone. A remind time that does not fit the pattern, or a
            // null one, schedules nothing.
            at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(task.getRemindTime()).getTime();
        } catch (ParseException | NullPointerException e) {
            return;
        }
        // Times that are now or already past are skipped, so a re-sync does not fire old
        // reminders.
        if (at <= System.currentTimeMillis()) {
            return;
        }
        // Channels exist only from Android O on; creating one with an id that already exists does
        // not make a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, context.getString(R.string.task_notify_title),
                            NotificationManager.IMPORTANCE_HIGH));
        }
        Intent intent = new Intent(context, TaskReceiver.class).putExtra("task", task);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, at,
                pending(context, task.getId(), intent));
    }

    /**
     * Cancels the task's alarm. The intent carries no task extra, yet it still matches the one
     * built in set, because PendingIntent matching ignores extras.
     */
    public static void cancel(Context context, Long taskId) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .cancel(pending(context, taskId, new Intent(context, TaskReceiver.class)));
    }

    private static PendingIntent pending(Context context, Long taskId, Intent intent) {
        // The request code is the id's int value, so each task gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT puts the newest task extra into it, and AlarmManager.set with a
        // matching PendingIntent replaces the earlier alarm instead of adding one.
        return PendingIntent.getBroadcast(context, taskId.intValue(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
