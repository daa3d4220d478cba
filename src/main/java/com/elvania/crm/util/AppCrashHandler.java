/*
 * Installs itself as the process-wide handler for uncaught exceptions and, on a crash, logs the
 * stack trace, reports it to Umeng analytics, shows a toast and ends the process. Whether the app
 * restarts depends on crash times that checkNeedRestart keeps in preferences. The work runs on a
 * new thread that prepares a Looper so the toast can show, and a second thread clears open
 * activities, schedules StartActivity through AlarmManager when a restart is wanted, waits two
 * seconds and kills the process. initialize must run first because it supplies the static context
 * that these steps use.
 */
package com.elvania.crm.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.isales.saas.crm.R;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.StartActivity;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppCrashHandler implements Thread.UncaughtExceptionHandler {

    private final Logger logger = LoggerFactory.getLogger(AppCrashHandler.class);

    /**
     * Private, so instances come only from initialize, which creates a new handler on each call
     * and replaces the previous default handler.
     */
    private AppCrashHandler() {
    }

    private static Context context;
    private AlarmManager alarmManager;
    private PendingIntent pending;

    public static void initialize(Context context) {
        AppCrashHandler.context = context;
        Thread.setDefaultUncaughtExceptionHandler(new AppCrashHandler());
    }

    // Records crash times; no restart when three crashes happen within 15 seconds
    private boolean checkNeedRestart() {
        // Defaults to true, so the first two crashes always restart: with nothing stored, the
        // current time is saved alone.
        boolean needRestart = true;
        String millisSeq = String.valueOf(System.currentTimeMillis());
        PrefercesService preferces = MainApplication.getInstance().getPreferces();
        String crashTimeSeq = preferces.get("APP_CRASH_TIME_SEQ");
        logger.debug("crashTimeSeq: " + crashTimeSeq);
        if (crashTimeSeq != null) {
            // The stored value is a comma-separated list of earlier crash times in milliseconds.
            // With two already stored, this crash is the third and is compared with the first.
            // For example, "1000,5000" and this crash at 12000 span 11000 ms, under 15000, so
            // there is no restart and putting null removes the key, so counting starts over. On a
            // restart the oldest time is dropped, so the window always holds the last two crashes.
            String[] timeSeqs = crashTimeSeq.split(",");
            if(timeSeqs.length >= 2) {
                if(Long.valueOf(millisSeq) - Long.valueOf(timeSeqs[0]) < 15 * 1000) {
                    needRestart = false;
                }
                preferces.put("APP_CRASH_TIME_SEQ", needRestart ? timeSeqs[timeSeqs.length - 1].concat(",").concat(millisSeq) : null);
            } else {
                // With one earlier time, such as "1000", a crash at 5000 stores "1000,5000" and
                // still restarts, because a single earlier crash is never compared against a
                // window.
                preferces.put("APP_CRASH_TIME_SEQ", crashTimeSeq.concat(",").concat(millisSeq));
            }
        } else {
            preferces.put("APP_CRASH_TIME_SEQ", millisSeq);
        }
        logger.debug("needRestart: " + needRestart);
        return needRestart;
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable exception) {
        new Thread() {
            @Override
            public void run() {
                // Showing a toast needs a Looper on the current thread, so this new thread
                // prepares one and runs Looper.loop at the end so the toast is processed until the
                // process is killed.
                Looper.prepare();
                try {
                    logger.error(thread + ", " + Utils.getStackTrace(exception));
                    MobclickAgent.reportError(context, exception);
                    
                    final boolean needRestart = checkNeedRestart();
                    int resId = needRestart ? R.string.app_error_restart : R.string.app_error_exit;
                    // A failing toast is logged and ignored so the teardown and exit steps below
                    // still run.
                    try {
                        Utils.showToast(resId);
                    } catch (Exception e) {
                        logger.error("May be android.view.InflateException? ignore it: " + Utils.getStackTrace(e));
                    }
                    // Runs on another thread because the outer thread must reach Looper.loop for
                    // the toast to appear, while this one tears down activities and ends the
                    // process after a delay.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                MainApplication.getInstance().removeAllActivities();
                                if(needRestart) {
                                    // The alarm is set at most once per handler instance; RTC at
                                    // the current time fires as soon as possible, and
                                    // FLAG_CANCEL_CURRENT discards any earlier matching
                                    // PendingIntent before the new one is created.
                                    if(alarmManager == null) {
                                        Intent restart = new Intent(context, StartActivity.class);
                                        restart.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        pending = PendingIntent.getActivity(context, 0, restart, PendingIntent.FLAG_CANCEL_CURRENT);
                                        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                                        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis(), pending);
                                    }
                                } else {
                                    // When no restart is wanted, an alarm that this handler set
                                    // earlier is cancelled so the app does not come back.
                                    if (alarmManager != null) {
                                        alarmManager.cancel(pending);
                                        alarmManager = null;
                                    }
                                }
                            // The two-second pause gives the toast time to show before the process
                            // dies.
                            Thread.sleep(2 * 1000);
                            } catch (Exception e) {
                                logger.error(thread + ", exception: " + Utils.getStackTrace(e));
                            } finally {
                                // Because this runs in finally, the process is killed whether or
                                // not the steps above threw.
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(0);
                            }
                        }
                    }.start();
                } catch (Exception e) {
                    // If logging, reporting or the restart check throws, the process is killed at
                    // once, without the toast, the restart alarm or the delayed teardown.
                    logger.error(thread + ", exception: " + Utils.getStackTrace(e));
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
                Looper.loop();
            }
        }.start();
    }
}
