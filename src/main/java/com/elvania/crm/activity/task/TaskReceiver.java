/*
 * Handles a scheduled-task broadcast in three steps: it posts a notification that opens
 * MainPagerIndicatorActivity with the task, launches TaskNotifyActivity directly, and then wakes
 * the screen. The task id is used as both the PendingIntent request code and the notification id.
 * A later broadcast for the same task therefore replaces its notification and pending intent
 * instead of adding a second one.
 */
package com.elvania.crm.activity.task;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import com.isales.saas.crm.R;
import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.task.ScheduleTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskReceiver extends BroadcastReceiver {
	private final Logger logger = LoggerFactory.getLogger(getClass());

	@Override
	public void onReceive(Context context, Intent data) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		ScheduleTask task = (ScheduleTask) data.getSerializableExtra("task");
		// Without a task, nothing is posted or launched.
		if (task == null) {
			logger.error("Receive ScheduleTask is null, cancle this Notification, return");
			return;
		}
		Intent notificationIntent = new Intent(context,
				MainPagerIndicatorActivity.class);
		notificationIntent.putExtra("notifyType", Common.NotifyType.task.getValue());
		notificationIntent.putExtra("task", task);
		// FLAG_UPDATE_CURRENT keeps an existing PendingIntent with the same request code but
		// replaces its extras with this task.
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				task.getId().intValue(), notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		String title = context.getString(R.string.task_notify_title);
		Notification.Builder builder = new Notification.Builder(context);
		// The notification is neither auto-cancelled nor ongoing, so a tap does not remove it, but
		// the user can still swipe it away.
		builder.setAutoCancel(false);
		builder.setContentTitle(title);
		builder.setContentText(task.getTitle());
		builder.setSmallIcon(R.mipmap.icon_app);
		builder.setContentIntent(contentIntent);
		builder.setOngoing(false);
		// From Android O, a notification without a channel is not shown, so the channel id from
		// TaskReminder is attached there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) builder.setChannelId(TaskReminder.CHANNEL_ID);
		mNotificationManager.notify(task.getId().intValue(),
				builder.build());

		Intent notifyIntent = new Intent(context, TaskNotifyActivity.class);
		notifyIntent.putExtra("task", task);
		// NEW_TASK is required because the context passed to a receiver is not an activity.
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(notifyIntent);
		wakeUpAndUnlock(context);
	}

	/**
	 * The keyguard is lifted only for the span between disableKeyguard and reenableKeyguard. The
	 * wake lock is acquired and released within that span.
	 */
	public void wakeUpAndUnlock(Context context) {
		// 解锁
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");
		kl.disableKeyguard();
		// 获取电源管理器对象
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired. The lock is then
		// released at once rather than held, and the keyguard is enabled again.
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
		wl.acquire();
		wl.release();
		kl.reenableKeyguard();
	}
}
