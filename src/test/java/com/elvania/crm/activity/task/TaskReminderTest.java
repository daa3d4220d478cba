/*
 * Drives the task reminder from sample server data to the alarm, the notification and the popup,
 * then checks what tapping through them does in two cases. The sample text is edited by string
 * replacement before the server starts, so its fixed times become times relative to now. Each
 * alarm is fired by hand through its pending intent, and the main looper is then idled so the
 * posted work runs before any assertion.
 */
package com.elvania.crm.activity.task;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elvania.crm.AppTestSupport;
import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.activity.StartActivity;
import com.elvania.crm.data.model.task.ScheduleTask;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.task.ScheduleTaskDaoImpl;
import com.isales.saas.crm.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TaskReminderTest extends AppTestSupport {

    /**
     * Formats now plus offset milliseconds in the pattern the sample data uses, in the default
     * time zone; at(3600000) is one hour ahead and at(-3600000) one hour ago.
     */
    private static String at(long offset) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(System.currentTimeMillis() + offset));
    }

    /**
     * Shadow of the application's alarm service, fetched on each call so that counts reflect the
     * latest scheduling.
     */
    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void reminderAlarmNotifiesAndTheTapOpensTheTask() throws Exception {
        // The replacement closes the sample task's object and appends two more: task 5 of user 1
        // with a reminder an hour past, and task 6 of user 2 with one an hour ahead; the last
        // object ends with the brace that the match removed.
        startServer(sampleText()
                .replace("\"remindTime\": \"2027-01-05 09:00:00\"}", "\"remindTime\": \"" + at(3600000) + "\"},"
                        + "{\"id\": 5, \"ownerId\": 1, \"title\": \"已过\", \"remindTime\": \"" + at(-3600000) + "\"},"
                        + "{\"id\": 6, \"ownerId\": 2, \"title\": \"别人的\", \"remindTime\": \"" + at(3600000) + "\"}"));
        MainPagerIndicatorActivity pager = mainPager("admin", "admin123");
        // Exactly one alarm is expected, so neither the past reminder nor the other user's task
        // may schedule one.
        waitFor(() -> alarms().getScheduledAlarms().size() == 1);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        ScheduleTaskDaoImpl dao = DBHelper.getInstance().getDao(ScheduleTask.class);
        // The local store is expected to list a single task for user 1.
        assertEquals(1, dao.getTasks(1L).size());

        // Fires the pending intent as the system would at the reminder time; idling the main
        // looper then runs the work it posted.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        // the lock screen that the alarm lifted to wake the device comes back
        assertTrue(shadowOf(((KeyguardManager) pager.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("t")).isEnabled());
        // The notification is posted under id 1, with the task's title as its text.
        Notification notification = shadowOf(notifications()).getNotification(1);
        assertEquals(pager.getString(R.string.task_notify_title), shadowOf(notification).getContentTitle());
        assertEquals("拜访示例客户", shadowOf(notification).getContentText());
        // The alarm also starts the popup screen, and tapping its view button must finish it.
        Intent popup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        TaskNotifyActivity notify = Robolectric.buildActivity(TaskNotifyActivity.class, popup).setup().get();
        notify.findViewById(R.id.task_notify_view_btn).performClick();
        assertTrue(notify.isFinishing());

        // The notification's tap intent opens the main pager, which is expected to clear every
        // notification and go on to the task screen with task id 1.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        MainPagerIndicatorActivity opened = Robolectric.buildActivity(MainPagerIndicatorActivity.class, open).setup().get();
        assertEquals(0, shadowOf(notifications()).size());
        Intent task = shadowOf(opened).getNextStartedActivity();
        assertEquals(1L, task.getLongExtra("id", -1));

        // Deleting task 1 for user 1 must cancel its alarm as well as remove it from the store.
        dao.deleteDataById(1L, 1L);
        assertEquals(0, alarms().getScheduledAlarms().size());
        assertEquals(0, dao.getTasks(1L).size());
    }

    @Test
    public void anEndedServicePeriodKeepsTheTaskReminderOutOfTheMainPager() throws Exception {
        // The service end is three seconds ahead, the same moment written into endTime, and
        // serviceDaysAvailable drops to 10.
        final long end = System.currentTimeMillis() + 3000;
        startServer(sampleText()
                .replace("\"endTime\": \"2027-12-31 23:59:59\", \"serviceDaysAvailable\": 380",
                        "\"endTime\": \"" + at(3000) + "\", \"serviceDaysAvailable\": 10"));
        mainPager("admin", "admin123");
        // Waiting a further second past the end makes sure the service period is over before the
        // alarm is fired.
        waitFor(() -> alarms().getScheduledAlarms().size() == 1 && System.currentTimeMillis() > end + 1000);

        alarms().getNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        Intent popup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        TaskNotifyActivity notify = Robolectric.buildActivity(TaskNotifyActivity.class, popup).setup().get();
        notify.findViewById(R.id.task_notify_view_btn).performClick();
        // With the period over, the main pager finishes without adding any fragment and hands on
        // to the start screen.
        MainPagerIndicatorActivity pager = next(notify, MainPagerIndicatorActivity.class);
        assertTrue(pager.isFinishing());
        assertTrue(pager.getSupportFragmentManager().getFragments().isEmpty());
        StartActivity start = next(pager, StartActivity.class);
        // The start screen's pre-check keeps btn_buy_service_over_know hidden and starts nothing
        // further.
        assertEquals(View.GONE, preCheck(start).getView().findViewById(R.id.btn_buy_service_over_know).getVisibility());
        assertNull(shadowOf(start).getNextStartedActivity());
    }
}
