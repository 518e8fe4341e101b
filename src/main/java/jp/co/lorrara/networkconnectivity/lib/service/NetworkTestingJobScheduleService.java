/*
 * Registers JobScheduler jobs for measurement and transfer work and runs them when they fire. The
 * static helpers put an action name and two log types into each job's extras. onStartJob maps
 * those extras to a message code and posts it, with the JobParameters, to a handler on the worker
 * thread made in onCreate. ServiceHandler then starts the matching task with this service as its
 * callback, and the job stays running until jobFinished is called from onJobFinished or onStopJob.
 * onDestroy drops queued messages and lets the worker thread end.
 */
package jp.co.lorrara.networkconnectivity.lib.service;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.List;

import jp.co.lorrara.networkconnectivity.lib.task.AlarmMeasurementTask;
import jp.co.lorrara.networkconnectivity.lib.task.LifelogStayTask;
import jp.co.lorrara.networkconnectivity.lib.task.TransferTask;
import jp.co.lorrara.networkconnectivity.lib.util.AppLog;
import jp.co.lorrara.networkconnectivity.lib.util.CrashHandler;
import jp.co.lorrara.networkconnectivity.lib.util.ServiceRunner;

/**
 * The API 21 target is not checked at runtime; the AlarmReceiver call sites reach these helpers
 * only when AppUtils.useJobScheduler() is true.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class NetworkTestingJobScheduleService extends JobService
        implements JobCallback {

    /**
     * Created in onCreate, which the system calls before onStartJob, so postMessage always finds a
     * handler.
     */
    private ServiceHandler handler;
    private Looper looper;

    /**
     * Set to this service in onStartJob and given to each task so that it can report completion;
     * null before the first job.
     */
    JobCallback jobCallback = null;

    /**
     * msg.obj carries the JobParameters so that the task can return them through onJobFinished.
     */
    private void postMessage(int msgid, @Nullable Object objPersistableInfo) {
        /* Send the message to the handler thread to run the task */
        Message msg = Message.obtain();
        msg.what = msgid;
        msg.obj = objPersistableInfo;
        handler.sendMessage(msg);
    }

    /**
     * Rebuilt on every schedule call; it always names this service.
     */
    private static ComponentName jobComponent = null;

    /**
     * Cancels every job of the app: the repeating background (1) and speed (3) jobs and any
     * pending one-time jobs.
     */
    public static void cancelAllJobs(Context context) {
        AppLog.log(context, "NetworkTestingJobService", "cancelAll");
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.cancelAll();
    }

    /**
     * If a job with jobId is pending, the call returns without replacing it, which also keeps an
     * old interval or old extras.
     */
    public static void scheduleRepeatingJob(final Context context, long timerTime, String actionName, int logType, int secondLogType, int jobId) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            // A periodic job stays pending between runs, so after the first time this scan makes
            // the repeated registration from AlarmReceiver.onReceive return here; a null scheduler
            // makes the whole call a no-op.
            List<JobInfo> pendingJobs = jobScheduler.getAllPendingJobs();
            if (pendingJobs != null && pendingJobs.size() > 0) {
                for (JobInfo job : pendingJobs) {
                    if (job.getId() == jobId) {
                        // match one, return
                        AppLog.log(context, "NetworkTestingJobService", "ScheduleJob Pending..");
                        return;
                    }
                }
            }
            jobComponent = new ComponentName(context, NetworkTestingJobScheduleService.class);
            JobInfo.Builder builder = new JobInfo.Builder(jobId, jobComponent);
            PersistableBundle bundle = new PersistableBundle();
            bundle.putString("ACTION_TYPE_KEY", actionName);
            bundle.putInt("INTENT_EXTRA_LOG_TYPE", logType);
            bundle.putInt("INTENT_EXTRA_SECOND_LOG_TYPE", secondLogType);
            builder.setExtras(bundle);
            // timerTime is the period in milliseconds, the interval seconds times 1000 as
            // AlarmReceiver passes it.
            builder.setPeriodic(timerTime);
            AppLog.log(context, "NetworkTestingJobService", "JobSchedule Setting:" + timerTime);

            // Persisted jobs survive a reboot; the app must hold RECEIVE_BOOT_COMPLETED or
            // schedule throws.
            builder.setPersisted(true);

            // With no network or charging constraint, only timing decides when the job runs.
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);
            builder.setRequiresCharging(false);

            jobScheduler.schedule(builder.build());
        }
    }

    /**
     * A request whose id is already pending is dropped along with its extras, so two quick
     * requests for the same id give one job.
     */
    public static void scheduleOneTimeJob(final Context context, String actionName, int logType, int secondLogType, int jobId) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        if (jobScheduler != null) {
            List<JobInfo> pendingJobs = jobScheduler.getAllPendingJobs();
            if (pendingJobs != null && pendingJobs.size() > 0) {
                for (JobInfo job : pendingJobs) {
                    if (job.getId() == jobId) {
                        // match one, return
                        AppLog.log(context, "NetworkTestingJobService", "OneTimeJob Pending..");
                        return;
                    }
                }
            }
            jobComponent = new ComponentName(context, NetworkTestingJobScheduleService.class);
            JobInfo.Builder builder = new JobInfo.Builder(jobId, jobComponent);

            // The backoff is 2000 ms, growing linearly.
            builder.setBackoffCriteria(2000, JobInfo.BACKOFF_POLICY_LINEAR);
            // With no other constraint set, the 5000 ms deadline makes the job run within about
            // five seconds of scheduling.
            builder.setOverrideDeadline(5000);
            PersistableBundle bundle = new PersistableBundle();
            bundle.putString("ACTION_TYPE_KEY", actionName);
            bundle.putInt("INTENT_EXTRA_LOG_TYPE", logType);
            bundle.putInt("INTENT_EXTRA_SECOND_LOG_TYPE", secondLogType);
            builder.setExtras(bundle);

            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);
            builder.setRequiresCharging(false);

            jobScheduler.schedule(builder.build());
            AppLog.log(context, "NetworkTestingJobService", "JobSchedule OneTime Setting:");
        }
    }

    /**
     * Only job id 3, the repeating speed job, is cancelled; the background job (id 1) and one-time
     * jobs stay scheduled.
     */
    public static void cancelPeriodicJobs(Context context) {
        AppLog.log(context, "NetworkTestingJobService", "cancelJobs");
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.cancel(3);
    }

    // JobCallback interface
    @Override
    public final void onJobFinished(Object job) {
        // job is the JobParameters the task received as msg.obj; passing false means no
        // reschedule, so a periodic job waits for its next period and a one-time job ends.
        if (job == null) {
            return;
        }
        AppLog.log(getApplicationContext(), "NetworkTestingJobService", "jobFinished");
        // Catching here keeps a failure in jobFinished from propagating into the calling task.
        try {
            jobFinished((JobParameters) job, false);
        } catch (Exception e) {
            AppLog.logError(getApplicationContext(), "NetworkTestingJobService", "jobFinished", e);
        }
    }

    @Override
    public void onCreate() {
        AppLog.log(getApplicationContext(), "NetworkTestingJobService", "onCreate");
        super.onCreate();
        // Start up the thread running the service.  Note that we create a
        // separate thread because the service normally runs in the process's
        // main thread, which we don't want to block.
        HandlerThread thread = new HandlerThread("NetworkTestingJobService", 5);
        // Uncaught exceptions from tasks on this thread go to CrashHandler.
        thread.setUncaughtExceptionHandler(new CrashHandler(getApplicationContext()));
        thread.start();
        // Get the HandlerThread's Looper and use it for our Handler
        looper = thread.getLooper();
        handler = new ServiceHandler(looper);
    }

    @Override
    public void onDestroy() {
        AppLog.log(getApplicationContext(), "NetworkTestingJobService", "onDestroy");
        // Pending messages are dropped so queued tasks do not start after the service is gone.
        handler.removeMessages(1000);
        handler.removeMessages(2000);
        handler.removeMessages(3000);
        handler.removeMessages(4000);
        handler.removeMessages(5000);
        handler.removeMessages(6000);
        handler.removeMessages(7000);
        handler.removeMessages(10000);
        handler.removeMessages(11000);
        handler.removeMessages(8000);
        handler.removeMessages(9000);
        handler.removeMessages(12000);
        handler.removeMessages(13000);
        // The worker thread ends once its queue is empty, so no thread outlives the service.
        looper.quitSafely();
        super.onDestroy();
    }

    /**
     * Jobs arrive through onStartJob, not here; START_NOT_STICKY keeps the system from restarting
     * a service started with startService after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    /* Handler that runs the scheduled tasks on the service's worker thread */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        /**
         * Each case passes its own fixed action and log types to the task; the job's extras only
         * decide, in onStartJob, which case runs.
         */
        @Override
        public final void handleMessage(Message msg) {
            AppLog.log(getApplicationContext(), "NetworkTestingJobService", "ServiceHandler:Start");

            ServiceRunner.initialize(getApplicationContext());

            switch (msg.what) {
                // At-once jobs land here and run the measurement under the FOREGROUND action with
                // log types 19 and 16, not the AT_ONCE action they were scheduled with.
                case 1000: {
                    AlarmMeasurementTask task = new AlarmMeasurementTask(getApplicationContext(), (byte) 0);
                    task.setJob(jobCallback, msg.obj);
                    task.execute("ACTION_NOTIFICATION_ALARM_FOREGROUND", 19, 16);
                    break;
                }
                // Handles the repeating background job; the action and log types 12 and 20 match
                // the background alarm's.
                case 2000: {
                    AlarmMeasurementTask task = new AlarmMeasurementTask(getApplicationContext(), (byte) 0);
                    task.setJob(jobCallback, msg.obj);
                    task.execute("ACTION_NOTIFICATION_ALARM_BACKGROUND", 12, 20);
                    break;
                }
                case 3000: {
                    AppLog.log(getApplicationContext(), "NetworkTestingJobService", "LifeLog  Update");
                    break;
                }
                case 4000: {
                    LifelogStayTask task = new LifelogStayTask(getApplicationContext(), (byte) 0);
                    task.setJob(jobCallback, msg.obj);
                    task.execute("ACTION_NOTIFICATION_LIFELOG_STAY_ALARM", 0, 0);
                    break;
                }
                // 6000 and 7000 are the fallbacks for download and upload jobs whose log type
                // matches no specific value, and they run with 31 and 32.
                case 6000: {
                    TransferTask task = new TransferTask(getApplicationContext());
                    task.setJob(jobCallback, msg.obj);
                    task.execute("ACTION_NOTIFICATION_ALARM_DOWNLOAD", 31, 0);
                    break;
                }
                case 7000: {
                    TransferTask task = new TransferTask(getApplicationContext());
                    task.setJob(jobCallback, msg.obj);
                    task.execute("ACTION_NOTIFICATION_ALARM_UPLOAD", 32, 0);
                    break;
                }
                // Cases 8000 to 13000 pair download and upload codes, each run with the exact log
                // type that onStartJob matched: 37/38, 33/34, 35/36.
                case 8000: {
                    TransferTask task = new TransferTask(getApplicationContext());
                    task.setJob(jobCallback, msg.obj);
                    task.execute("ACTION_NOTIFICATION_ALARM_DOWNLOAD", 37, 0);
                    break;
                }
                case 9000: {
                    TransferTask task = new TransferTask(getApplicationContext());
                    task.setJob(jobCallback, msg.obj);
                    task.execute("ACTION_NOTIFICATION_ALARM_UPLOAD", 38, 0);
                    break;
                }
                case 10000: {
                    TransferTask task = new TransferTask(getApplicationContext());
                    task.setJob(jobCallback, msg.obj);
                    task.execute("ACTION_NOTIFICATION_ALARM_DOWNLOAD", 33, 0);
                    break;
                }
                case 11000: {
                    TransferTask task = new TransferTask(getApplicationContext());
                    task.setJob(jobCallback, msg.obj);
                    task.execute("ACTION_NOTIFICATION_ALARM_UPLOAD", 34, 0);
                    break;
                }
                case 12000: {
                    TransferTask task = new TransferTask(getApplicationContext());
                    task.setJob(jobCallback, msg.obj);
                    task.execute("ACTION_NOTIFICATION_ALARM_DOWNLOAD", 35, 0);
                    break;
                }
                case 13000: {
                    TransferTask task = new TransferTask(getApplicationContext());
                    task.setJob(jobCallback, msg.obj);
                    task.execute("ACTION_NOTIFICATION_ALARM_UPLOAD", 36, 0);
                    break;
                }
                // The base Handler does nothing with unknown codes.
                default: {
                    super.handleMessage(msg);
                    break;
                }
            }
        }
    }

    /**
     * Returns true for every job, so JobScheduler keeps the job running until jobFinished; an
     * empty or unknown action posts nothing. Example: DOWNLOAD with log type 35 posts 12000, while
     * 31 or any unmatched type posts 6000.
     */
    @Override
    public boolean onStartJob(final JobParameters params) {
        // Storing this here gives every later task its callback.
        jobCallback = this;
        String stringData = params.getExtras().getString("ACTION_TYPE_KEY");
        if (!TextUtils.isEmpty(stringData)) {
            AppLog.log(getApplicationContext(), "NetworkTestingJobService", "onStartJob:" + stringData);
            // The stay action excludes the rest; the later checks are separate ifs, but a single
            // action string can match only one of them.
            if ("ACTION_NOTIFICATION_LIFELOG_STAY_ALARM".equals(stringData)) {
                postMessage(4000, params);
            } else {
                if ("ACTION_NOTIFICATION_ALARM_BACKGROUND".equals(stringData)) {
                    postMessage(2000, params);
                }

                if ("ACTION_NOTIFICATION_ALARM_AT_ONCE".equals(stringData)) {
                    postMessage(1000, params);
                }
                if ("ACTION_NOTIFICATION_ALARM_DOWNLOAD".equals(stringData)) {
                    int logType = params.getExtras().getInt("INTENT_EXTRA_LOG_TYPE", 0);
                    if (logType == 37) {
                        postMessage(8000, params);
                    } else if (logType == 33) {
                        postMessage(10000, params);
                    } else if (logType == 35) {
                        postMessage(12000, params);
                    } else {
                        postMessage(6000, params);
                    }
                }
                if ("ACTION_NOTIFICATION_ALARM_UPLOAD".equals(stringData)) {
                    int logType = params.getExtras().getInt("INTENT_EXTRA_LOG_TYPE", 0);
                    if (logType == 38) {
                        postMessage(9000, params);
                    } else if (logType == 34) {
                        postMessage(11000, params);
                    } else if (logType == 36) {
                        postMessage(13000, params);
                    } else {
                        postMessage(7000, params);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Called when the system stops the job early; returning false asks the system not to retry
     * this run.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        AppLog.log(getApplicationContext(), "NetworkTestingJobService", "onStopJob");
        try {
            jobFinished(params, false);
        } catch (Exception e) {
            AppLog.logError(getApplicationContext(), "NetworkTestingJobService", "onStopJob", e);
        }
        return false;
    }
}
