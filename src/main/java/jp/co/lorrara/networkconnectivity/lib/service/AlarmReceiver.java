/*
 * Drives periodic network measurements through one of two back ends, chosen by
 * AppUtils.useJobScheduler(). The static helpers either broadcast to this receiver at once or arm
 * a one-shot wake-up alarm one or three minutes ahead. onReceive then registers a JobScheduler job
 * for the action. On the alarm path it instead re-arms the next alarm and starts
 * NetworkTestingJobService with the action and both log-type extras, so repetition there depends
 * on onReceive running each time. setSpeedSchedule instead calls onReceive from its own timer
 * thread and keeps that timer in instance fields.
 */
package jp.co.lorrara.networkconnectivity.lib.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.location.ActivityRecognitionResult;

import java.util.Calendar;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import jp.co.lorrara.networkconnectivity.lib.util.ActivityRecognizer;
import jp.co.lorrara.networkconnectivity.lib.util.AppLog;
import jp.co.lorrara.networkconnectivity.lib.util.AppUtils;
import jp.co.lorrara.networkconnectivity.lib.util.ConfigStore;
import jp.co.lorrara.networkconnectivity.lib.util.CustomLocation;
import jp.co.lorrara.networkconnectivity.lib.util.ServerConfig;
import jp.co.lorrara.networkconnectivity.lib.util.SharedPrefs;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Location handed to each AlarmMeasurementTask that LocationAlarmThread starts; it starts as
     * null.
     */
    public static CustomLocation logSession = null;
    /**
     * Fixed-rate task from setSpeedSchedule; while it is non-null, further start calls on this
     * instance are ignored.
     */
    private ScheduledFuture<?> speedTask = null;
    private ScheduledExecutorService speedExecutor = null;
    /**
     * Read by the timer task and by LocationAlarmThread; onReceive sets it to the application
     * context, and setSpeedSchedule sets it to the context it receives.
     */
    public Context appContext;
    public ConfigStore configStore;

    /**
     * Arms a single RTC_WAKEUP alarm at an absolute wall-clock time; from API 23
     * setAndAllowWhileIdle lets it fire during Doze, and older levels use set. The alarm fires
     * once, so repetition needs a new call.
     */
    private static void setExactAlarm(AlarmManager alarm, long triggerAtMillis, PendingIntent operation) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d("AlarmReceiver", "AlarmManager:setAndAllowWhileIdle");
            alarm.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Log.d("AlarmReceiver", "AlarmManager:set");
            alarm.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
        } else {
            Log.d("AlarmReceiver", "AlarmManager:set");
            alarm.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
        }
    }

    /**
     * Arms only the first background alarm, one minute ahead; onReceive keeps the schedule going
     * by re-arming the alarm or registering a repeating job.
     */
    public static void startBackgroundAlarm(Context context) {
        setBackgroundLoggingAlarm(context, true);
    }

    public static void startAlarmAtOnceWithLogType(Context context, int logType) {
        startAlarmAtOnce(context, logType, 0);

    }

    /**
     * Sends an immediate broadcast rather than an alarm; with JobScheduler it becomes one-time job
     * id 2 only when background logging is enabled, while the alarm path starts the service
     * without that check.
     */
    public static void startAlarmAtOnce(Context context, int logType, int secondLogType) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("ACTION_NOTIFICATION_ALARM_AT_ONCE");
        intent.putExtra("INTENT_EXTRA_LOG_TYPE", logType);
        intent.putExtra("INTENT_EXTRA_SECOND_LOG_TYPE", secondLogType);
        AppLog.log(context, "AlarmReceiver", "startAlarmAtOnce start");
        context.sendBroadcast(intent);
    }

    /**
     * On the JobScheduler path, a DOWNLOAD action with log type 37 becomes one-time job id 4,
     * which onStartJob routes to message 8000.
     */
    public static void startSpeedAlarmAtOnce(Context context, String action) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(action);
        intent.putExtra("INTENT_EXTRA_LOG_TYPE", 37);
        intent.putExtra("INTENT_EXTRA_SECOND_LOG_TYPE", 0);
        AppLog.log(context, "AlarmReceiver", "startAlarmSpeedAtOnce start");
        context.sendBroadcast(intent);
    }

    /**
     * With JobScheduler, every job of the app is cancelled, speed jobs included; otherwise only
     * the background alarm is cancelled here and the service is stopped.
     */
    public static void stopAlarm(Context context) {
        if (AppUtils.useJobScheduler()) {
            NetworkTestingJobScheduleService.cancelAllJobs(context);
        } else {
            setBackgroundLoggingAlarm(context, false);

            NetworkTestingJobService.stopNetworkService(context);
        }
    }

    /**
     * Builds the same PendingIntent as onReceive's speed re-arm (same action, component and
     * request code 0), so cancel matches whichever speed alarm is armed and a new alarm replaces
     * the old one; extras take no part in that match.
     */
    private static void setSpeedLoggingAlarm(Context context, boolean isStart) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("ACTION_NOTIFICATION_ALARM_DOWNLOAD");
        intent.putExtra("INTENT_EXTRA_LOG_TYPE", 31);
        intent.putExtra("INTENT_EXTRA_SECOND_LOG_TYPE", 0);
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar date = Calendar.getInstance();
        // Example: started at 10:00:00, the first speed alarm is due at 10:03:00.
        date.add(Calendar.MINUTE, 3);
        long triggerAtMillis = date.getTimeInMillis();
        if (isStart) {
            AppLog.log(context, "AlarmReceiver", "startSpeedLogging start");
            setExactAlarm(alarm, triggerAtMillis, operation);
        } else {
            AppLog.log(context, "AlarmReceiver", "startSpeedLogging stop");
            alarm.cancel(operation);
        }
    }

    /**
     * The flag is set first because onReceive re-arms or registers the speed job only while it is
     * true.
     */
    public static void startSpeedLogging(Context context) {
        ServerConfig.setSpeedLoggingEnabled(context, true);
        setSpeedLoggingAlarm(context, true);
    }

    /**
     * Its action differs from the speed alarm's, so the two PendingIntents stay separate even
     * though both use request code 0; the first broadcast is due one minute ahead.
     */
    private static void setBackgroundLoggingAlarm(Context context, boolean isStart) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("ACTION_NOTIFICATION_ALARM_BACKGROUND");
        intent.putExtra("INTENT_EXTRA_LOG_TYPE", 12);
        intent.putExtra("INTENT_EXTRA_SECOND_LOG_TYPE", 20);

        PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar date = Calendar.getInstance();
        date.add(Calendar.MINUTE, 1);
        long triggerAtMillis = date.getTimeInMillis();
        ServerConfig.getIntervalSeconds(context);
        if (isStart) {
            AppLog.log(context, "AlarmReceiver", "startLogging start");
            setExactAlarm(alarm, triggerAtMillis, operation);
        } else {
            AppLog.log(context, "AlarmReceiver", "startLogging stop");
            alarm.cancel(operation);
        }
    }

    /**
     * With JobScheduler, only job id 3 (the repeating speed job) is cancelled and the enabled flag
     * stays set. On the alarm path the flag is cleared too, so a speed broadcast already in flight
     * does not re-arm.
     */
    public static void stopSpeedLogging(Context context) {
        if (AppUtils.useJobScheduler()) {
            NetworkTestingJobScheduleService.cancelPeriodicJobs(context);
        } else {
            setSpeedLoggingAlarm(context, false);
            ServerConfig.setSpeedLoggingEnabled(context, false);
        }
    }

    /**
     * Runs onReceive in-process at a fixed rate, with the interval taken from preferences in
     * seconds (default 600 gives 600000 ms). The executor that runs the task is shut down when the
     * task is stopped; one made by any other call runs nothing and starts no thread.
     */
    public final void setSpeedSchedule(final Context context, boolean isStart) {
        ScheduledExecutorService scheduleExecutor = Executors.newSingleThreadScheduledExecutor();
        SharedPrefs _pref = new SharedPrefs(context);
        int sec = _pref.getInt("pref_log_speed_interval_key", 600);
        long mTaskInterval = sec * 1000;

        appContext = context;

        if (isStart) {
            // A second start neither replaces the running task nor picks up a changed interval.
            if (speedTask != null) {
                AppLog.log(appContext, "AlarmReceiver", "_scheduleServicesFuture is Not NULL");
            } else {
                AppLog.log(appContext, "AlarmReceiver", String.format("ScheduleTask Start:%d", mTaskInterval));
                speedExecutor = scheduleExecutor;
                // Initial delay 0 runs the first pass at once; with one thread, a pass longer than
                // the interval delays the next one instead of overlapping it.
                speedTask = scheduleExecutor.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        // Catching here matters because an exception escaping a fixed-rate task
                        // cancels all of its later runs.
                        try {
                            AppLog.log(appContext, "AlarmReceiver", String.format("Run ThreadId:%d", Thread.currentThread().getId()));

                            Intent intent = new Intent(appContext, AlarmReceiver.class);
                            intent.setAction("ACTION_NOTIFICATION_ALARM_DOWNLOAD");
                            intent.putExtra("INTENT_EXTRA_LOG_TYPE", 35);
                            intent.putExtra("INTENT_EXTRA_SECOND_LOG_TYPE", 0);
                            // Calls onReceive in-process with log type 35; with JobScheduler this
                            // becomes one-time job id 4 and then message 12000.
                            onReceive(appContext, intent);

                        } catch (CancellationException ce) {
                            AppLog.logError(appContext, "AlarmReceiver", "ScheduleTaskCancellationException", ce);
                        } catch (Exception e) {
                            AppLog.logError(appContext, "AlarmReceiver", "ScheduleTaskException", e);
                        }
                    }
                }, 0, mTaskInterval, TimeUnit.MILLISECONDS);
            }
        } else {
            // Only a task started by this same instance can be stopped; cancel(false) lets a pass
            // in progress finish, and shutdown then ends the thread.
            if (speedTask != null && !speedTask.isCancelled()) {
                AppLog.log(appContext, "AlarmReceiver", String.format("ScheduleTask Stop:%d", mTaskInterval));
                speedTask.cancel(false);
                speedTask = null;
                speedExecutor.shutdown();
                NetworkTestingJobService.stopNetworkService(context);
            } else {
                AppLog.log(appContext, "AlarmReceiver", "_scheduleServicesFuture was Cancelled");
            }
        }
    }

    /**
     * Activity-recognition results go straight to ActivityRecognizer. Every other action becomes a
     * JobScheduler job or, on the alarm path, a re-armed alarm plus a service start. Missing log
     * types read as 0.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        String action = intent.getAction();
        int logType = intent.getExtras().getInt("INTENT_EXTRA_LOG_TYPE", 0);
        int secondLogType = intent.getExtras().getInt("INTENT_EXTRA_SECOND_LOG_TYPE", 0);
        AppLog.log(context, "AlarmReceiver", "AlarmManager : onReceive:" + action);
        // The application context is stored because it outlives this broadcast; serviceIntent
        // below is built from it.
        appContext = context.getApplicationContext();
        if ("ACTION_NOTIFICATION_LIFELOG_ACTIVITY_ALARM".equals(action)) {
            ActivityRecognizer.getInstance().handleResult(context, ActivityRecognitionResult.extractResult(intent));
        } else {
            // Each action check is independent, and job ids 1 to 4 keep background, at-once,
            // repeating speed and one-time download jobs apart, so a pending job of one kind does
            // not block another.
            if (AppUtils.useJobScheduler()) {
                AppLog.log(context, "AlarmReceiver", "Jobschedule");
                // Background Schedule登録
                if ("ACTION_NOTIFICATION_ALARM_BACKGROUND".equals(action)) {
                    if (ServerConfig.isBackgroundLoggingEnabled(context)) {
                        // Example: 300 seconds gives a period of 300000 ms; on API 24 and later,
                        // JobScheduler raises periods under 15 minutes to 15 minutes.
                        int sec = ServerConfig.getIntervalSeconds(context);
                        NetworkTestingJobScheduleService.scheduleRepeatingJob(
                                context,
                                sec * 1000,
                                action,
                                logType,
                                secondLogType,
                                1);
                    }
                }
                // Startup Schedule登録
                if ("ACTION_NOTIFICATION_ALARM_AT_ONCE".equals(action)) {
                    if (ServerConfig.isBackgroundLoggingEnabled(context)) {
                        NetworkTestingJobScheduleService.scheduleOneTimeJob(
                                context,
                                action, logType, secondLogType, 2);
                    }
                }
                // Speed Schedule登録
                if ("ACTION_NOTIFICATION_ALARM_DOWNLOAD".equals(action)) {
                    if (ServerConfig.isSpeedLoggingEnabled(context)) {
                        // Only log type 31, as sent by setSpeedLoggingAlarm, becomes the repeating
                        // job id 3 that cancelPeriodicJobs cancels.
                        if (logType == 31) {
                            int sec = ServerConfig.getIntervalSeconds(context);
                            NetworkTestingJobScheduleService.scheduleRepeatingJob(
                                    context,
                                    sec * 1000,
                                    action, logType, secondLogType, 3);
                        }
                    }
                }

                if ("ACTION_NOTIFICATION_ALARM_DOWNLOAD".equals(action)) {
                    // Other DOWNLOAD log types, such as 35 from setSpeedSchedule or 37 from
                    // startSpeedAlarmAtOnce, run once as job id 4 without checking the speed flag.
                    if (logType != 31) {
                        NetworkTestingJobScheduleService.scheduleOneTimeJob(
                                context,
                                action, logType, secondLogType, 4);
                    }
                }

            } else {
                AppLog.log(context, "AlarmReceiver", "AlarmManager");
                // Alarm-path repetition exists only because each background broadcast arms the
                // next one here; once background logging is disabled, no alarm is set and the
                // chain ends after this run.
                if ("ACTION_NOTIFICATION_ALARM_BACKGROUND".equals(action)) {
                    if (ServerConfig.isBackgroundLoggingEnabled(context)) {
                        // Re-arm the next background alarm
                        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        Intent _intent = new Intent(context, AlarmReceiver.class);
                        _intent.setAction("ACTION_NOTIFICATION_ALARM_BACKGROUND");
                        _intent.putExtra("INTENT_EXTRA_LOG_TYPE", 12);
                        _intent.putExtra("INTENT_EXTRA_SECOND_LOG_TYPE", 20);
                        PendingIntent operation = PendingIntent.getBroadcast(context, 0, _intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
                        // Example: 600 seconds gives 600000 ms, so a broadcast handled at 10:00:00
                        // arms the next for 10:10:00, counted from handling time rather than from
                        // the previous due time.
                        long delayMillis = ServerConfig.getIntervalSeconds(context) * 1000;

                        AppLog.log(context, "AlarmReceiver", "NextRunTime" + AppUtils.formatTime(currentTimeMillis + delayMillis));
                        setExactAlarm(alarm, currentTimeMillis + delayMillis, operation);
                    }
                }
                if ("ACTION_NOTIFICATION_LIFELOG_STAY_ALARM".equals(action)) {
                    ServerConfig.isBackgroundLoggingEnabled(context);
                }
                if ("ACTION_NOTIFICATION_ALARM_DOWNLOAD".equals(action)) {
                    if (ServerConfig.isSpeedLoggingEnabled(context)) {
                        // Restricted to log type 31 so that one-off download requests do not start
                        // a second chain. The delay uses getIntervalSeconds, the background
                        // interval, not the preference that setSpeedSchedule reads.
                        if (logType == 31) {
                            // Re-arm the next speed alarm
                            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                            Intent _intent = new Intent(context, AlarmReceiver.class);
                            _intent.setAction("ACTION_NOTIFICATION_ALARM_DOWNLOAD");
                            _intent.putExtra("INTENT_EXTRA_LOG_TYPE", 31);
                            _intent.putExtra("INTENT_EXTRA_SECOND_LOG_TYPE", 0);
                            PendingIntent operation = PendingIntent.getBroadcast(context, 0, _intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
                            long delayMillis = ServerConfig.getIntervalSeconds(context) * 1000;
                            AppLog.log(context, "AlarmReceiver", "NextRunTime" + AppUtils.formatTime(currentTimeMillis + delayMillis));
                            setExactAlarm(alarm, currentTimeMillis + delayMillis, operation);
                        }
                    }
                }
                // Every action reaching the alarm path, including at-once requests and one-off
                // downloads, starts the service with its original action and log types, after any
                // re-arm above.
                Intent serviceIntent = new Intent(appContext, NetworkTestingJobService.class);
                serviceIntent.setAction(action);
                serviceIntent.putExtra("INTENT_EXTRA_LOG_TYPE", logType);
                serviceIntent.putExtra("INTENT_EXTRA_SECOND_LOG_TYPE", secondLogType);
                context.startService(serviceIntent);
            }
        }

    }
}
