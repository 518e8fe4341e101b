/*
 * Runs network measurement, stay-detection and transfer-test tasks for incoming alarm intents on a
 * private background thread. onCreate starts a HandlerThread and a ServiceHandler bound to its
 * looper. onStartCommand maps each intent action to a message code; for download and upload it
 * also uses the INTENT_EXTRA_LOG_TYPE extra. ServiceHandler turns each code into a new task, and
 * onDestroy removes every code onStartCommand can send before quitting the looper. When the
 * screen-off preference is set at creation, ScreenReceiver also starts an immediate measurement on
 * screen off, limited by a count and a timestamp kept in SharedPreferences.
 */
package jp.co.lorrara.networkconnectivity.lib.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.google.android.gms.location.ActivityRecognitionResult;

import java.util.Calendar;
import java.util.GregorianCalendar;

import jp.co.lorrara.networkconnectivity.lib.NetworkConnectivity;
import jp.co.lorrara.networkconnectivity.lib.task.LifelogStayTask;
import jp.co.lorrara.networkconnectivity.lib.task.AlarmMeasurementTask;
import jp.co.lorrara.networkconnectivity.lib.task.TransferTask;
import jp.co.lorrara.networkconnectivity.lib.util.AppUtils;
import jp.co.lorrara.networkconnectivity.lib.util.AppLog;
import jp.co.lorrara.networkconnectivity.lib.util.ActivityRecognizer;
import jp.co.lorrara.networkconnectivity.lib.util.CrashHandler;
import jp.co.lorrara.networkconnectivity.lib.util.ServiceRunner;
import jp.co.lorrara.networkconnectivity.lib.util.SharedPrefs;

/**
 * A {@link NetworkTestingJobService} that enables function for the measurement.
 */
public class NetworkTestingJobService extends Service {

    /**
     * Created in onCreate and used by onStartCommand and onDestroy; the platform always calls
     * onCreate first, so it is set before either of them runs.
     */
    private ServiceHandler handler;
    /** 画面OFF時に呼び出されるReceiver. */
    static BroadcastReceiver screenReceiver = null;

    /**
     * サービスの停止処理を実行する.
     *
     * @param context the context
     */
    public static void stopNetworkService(Context context) {
        AppLog.log(context, "NetworkTestingJobService", "stopNetworkConnectivityService");
        // Stopping the service leads to onDestroy, which drops any task messages still queued on
        // the handler thread.
        context.stopService(new Intent(context, NetworkTestingJobService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        AppLog.log(getApplicationContext(), "NetworkTestingJobService", "onBind");
        // Returning null means the service cannot be bound and only runs through start requests.
        return null;
    }

    @Override
    public void onCreate() {
        AppLog.log(getApplicationContext(), "NetworkTestingJobService", "onCreate");
        super.onCreate();

        // Tasks are started from this thread's looper rather than the main thread, and
        // handleMessage runs one message at a time in the order the messages were sent.
        HandlerThread thread = new HandlerThread("NetworkTestingJobService", Process.THREAD_PRIORITY_DEFAULT);
        // An exception escaping a message handler on this thread goes to CrashHandler instead of
        // the default handler.
        thread.setUncaughtExceptionHandler(new CrashHandler(getApplicationContext()));
        thread.start();

        // Kept in a field so onDestroy can quit it after clearing the queue.
        looper = thread.getLooper();
        handler = new ServiceHandler(looper);

        // The preference is read only here, so turning screen-off logging on or off takes effect
        // the next time the service is created.
        if (new SharedPrefs(this).getBoolean("pref_key_log_screen_onoff", false)) {
            screenReceiver = new ScreenReceiver();
            registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        }
    }

    private Looper looper;

    @Override
    public void onDestroy() {
        AppLog.log(getApplicationContext(), "NetworkTestingJobService", "onDestroy");

        //画面Receiver解除
        if (screenReceiver != null) {
            // screenReceiver is static, so setting it back to null after unregistering keeps a
            // later instance from unregistering the same receiver again.
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }

        //メッセージキューを初期化

        handler.removeMessages(1000);//計測系
        // Together with the removal of 1000 above, these calls cover each code that onStartCommand
        // sends, so no pending task starts after the service is destroyed.
        handler.removeMessages(2000);
        handler.removeMessages(3000);
        handler.removeMessages(4000);//Stay系
        handler.removeMessages(5000);
        handler.removeMessages(6000);//ダウンロード系
        handler.removeMessages(7000);//アップロード系
        handler.removeMessages(10000);//ダウンロード系
        handler.removeMessages(11000);//アップロード系
        handler.removeMessages(8000);//ダウンロード系
        handler.removeMessages(9000);//アップロード系
        handler.removeMessages(12000);//ダウンロード系
        handler.removeMessages(13000);//アップロード系
        // quitSafely lets the thread finish what is already due and then stop; with the codes
        // removed above, no queued task is left to run.
        looper.quitSafely();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        //送信されたIntentのnullチェック
        if (intent != null) {
            // The action may be null; each comparison below calls equals on the string literal, so
            // a null action simply matches no branch.
            String action = intent.getAction();
            AppLog.log(getApplicationContext(), "NetworkTestingJobService", "onStartCommand action:" + action);

            //停留の判定
            if ("ACTION_NOTIFICATION_LIFELOG_STAY_ALARM".equals(action)) {
                // Stay alarms are handed to the handler directly and skip ServiceRunner.run,
                // unlike every other action.
                handler.sendEmptyMessage(4000);
            } else {

                // Runs for every action other than the stay alarm, including a null or unknown
                // action, before any message is sent.
                ServiceRunner.run(getApplicationContext());

                //バックグラウンド計測開始イベント
                if ("ACTION_NOTIFICATION_ALARM_BACKGROUND".equals(action)) {
                    handler.sendEmptyMessage(2000);
                }
                //即時計測イベント
                if ("ACTION_NOTIFICATION_ALARM_AT_ONCE".equals(action)) {
                    // Code 1000 is handled as a measurement task with the FOREGROUND action
                    // string, not the AT_ONCE string received here.
                    handler.sendEmptyMessage(1000);
                }

                //ダウンストリーム通信パターンの実行
                if ("ACTION_NOTIFICATION_ALARM_DOWNLOAD".equals(action)) {

                    Bundle bundle = intent.getExtras();
                    // A missing extra reads as 0 and falls to the last branch. For example, log
                    // type 33 sends 10000, which runs a TransferTask with true and 33, while 0
                    // sends 6000, which runs one with 31.
                    int logType = bundle.getInt("INTENT_EXTRA_LOG_TYPE", 0);

                    if (logType == 37) {
                        handler.sendEmptyMessage(8000);
                    } else if (logType == 33) {
                        handler.sendEmptyMessage(10000);
                    } else if (logType == 35) {
                        handler.sendEmptyMessage(12000);
                    } else {
                        handler.sendEmptyMessage(6000);
                    }
                }

                //アップストリーム通信パターンの実行
                if ("ACTION_NOTIFICATION_ALARM_UPLOAD".equals(action)) {

                    Bundle bundle = intent.getExtras();
                    // Same pattern for uploads: 38 sends 9000, 34 sends 11000 and 36 sends 13000.
                    // Any other value, including a missing extra read as 0, sends 7000, which runs
                    // a TransferTask with 32.
                    int logType = bundle.getInt("INTENT_EXTRA_LOG_TYPE", 0);

                    if (logType == 38) {
                        handler.sendEmptyMessage(9000);
                    } else if (logType == 34) {
                        handler.sendEmptyMessage(11000);
                    } else if (logType == 36) {
                        handler.sendEmptyMessage(13000);
                    } else {
                        handler.sendEmptyMessage(7000);
                    }
                }

                //生活ログ(行動)の判定
                if ("ACTION_NOTIFICATION_LIFELOG_ACTIVITY_ALARM".equals(action)) {
                    // Code 3000 only writes a log line on the handler thread; the recognition
                    // result itself is passed to ActivityRecognizer right here, on the main thread
                    // that calls onStartCommand.
                    handler.sendEmptyMessage(3000);
                    Bundle bundle = intent.getExtras();
                    ActivityRecognizer.getInstance().handleResult(
                            getApplicationContext(),
                            (ActivityRecognitionResult) bundle.get("ACTION_NOTIFICATION_LIFELOG_ACTIVITY_ALARM")
                    );

                }
            }
        }

        // With START_NOT_STICKY, if the process is killed the system does not recreate the service
        // until a new start intent arrives.
        return START_NOT_STICKY;
    }

    /**
     * The Class ScreenReceiver.
     */
    public class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // The receiver is registered with a filter for screen-off alone, and this check
            // handles only that action.
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {

                boolean doOnceLogging = false;

                //画面OFF時の計測回数を取得
                SharedPreferences shared = AppUtils.getPreferences(context);
                // Builds today's reset point in local time, 04:59:59 plus 59 ms; a count kept from
                // before this point is cleared by the first check below.
                Calendar resetCalendar = new GregorianCalendar();
                resetCalendar.set(Calendar.HOUR_OF_DAY, 4);
                resetCalendar.set(Calendar.MINUTE, 59);
                resetCalendar.set(Calendar.SECOND, 59);
                resetCalendar.set(Calendar.MILLISECOND, 59);
                long time = resetCalendar.getTimeInMillis();


                // Time of the last screen-off measurement, or 0 if none has been stored, which
                // makes both gap checks below pass.
                long beforeScreenTime = shared.getLong("pref_key_screen_time", 0);
                long currentTime = System.currentTimeMillis();
                // One hour is 3,600,000 ms; with limitTime the minimum gap between measurements is
                // two hours, or 7,200,000 ms.
                long oneTime = 1000L * 60L * 60L;
                int limitTime = 2;

                int screenCnt = shared.getInt("pref_key_screen_cnt", 0);

                int nowHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                // From 01:00 to 04:59 the whole check is skipped: nothing is counted or stored and
                // no measurement starts. Hour 0 is not skipped.
                if (nowHour > 0 && nowHour <= 4) {
                } else {

                    //1:4時59分を越えているかのチェック
                    if (beforeScreenTime <= time && currentTime > time) {
                        // Example: the last measurement was yesterday at 23:00 and it is now 06:00
                        // today. The stored time is before today's reset point and now is after
                        // it, so the count starts again from 0.
                        screenCnt = 0;
                    }
                    //2:24時間経過しているかチェック
                    if (Math.abs(currentTime - beforeScreenTime) > 24L * oneTime) {
                        // Math.abs also resets the count when the stored time lies more than 24
                        // hours ahead of now, as after the clock is moved back.
                        screenCnt = 0;
                    }
                    //3:直近の計測から2時間経過
                    if (screenCnt < 5 && (currentTime - beforeScreenTime) > (limitTime * oneTime)) {
                        // Allows at most five measurements per period, each more than two hours
                        // after the last. Example: with count 2 and the last one at 10:00, a
                        // screen off at 12:00:01 sets count 3, stores 12:00:01 and measures; one
                        // at 11:30 changes nothing.
                        screenCnt++;
                        beforeScreenTime = currentTime;
                        doOnceLogging = true;
                    }

                    // The count is always saved, so a reset holds even without a measurement. The
                    // time is saved only when measuring, so skipped events do not push the
                    // two-hour window forward.
                    SharedPreferences.Editor editor = AppUtils.getPreferences(context).edit();
                    editor.putInt("pref_key_screen_cnt", screenCnt);
                    if (doOnceLogging) {
                        editor.putLong("pref_key_screen_time", beforeScreenTime);
                    }
                    // commit writes synchronously and blocks the receiver until the write is done.
                    editor.commit();
                }

                //判定結果により片方動かす
                if (doOnceLogging) { //計測を行う
                    AppLog.log(context, "NetworkTestingJobService", "SCREEN OFF OnceLogging");
                    // Starts the immediate measurement through NetworkConnectivity; when
                    // doOnceLogging is false, the event is only logged.
                    NetworkConnectivity.getInstance(context).startLoggingAtOnce();
                } else {//ログ出力のみ
                    AppLog.log(context, "NetworkTestingJobService", "SCREEN ON Measurement");
                }
            }
        }

    }

    /**
     * Runs on the HandlerThread's looper, so each case creates and starts its task off the main
     * thread. Every message gets a new task object.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 2000: {
                    AlarmMeasurementTask mTask = new AlarmMeasurementTask(getApplicationContext());
                    // Background and immediate measurements use the same task class with different
                    // action strings and numeric arguments.
                    mTask.execute("ACTION_NOTIFICATION_ALARM_BACKGROUND", 0x0c, 0x14);
                    break;
                }
                case 1000: {
                    AlarmMeasurementTask mTask = new AlarmMeasurementTask(getApplicationContext());
                    mTask.execute("ACTION_NOTIFICATION_ALARM_FOREGROUND", 0x13, 0x10);
                    break;
                }
                case 4000: {//停留処理
                    LifelogStayTask mTask = new LifelogStayTask(getApplicationContext());
                    mTask.execute("ACTION_NOTIFICATION_LIFELOG_STAY_ALARM", 0, 0);
                    break;
                }
                case 3000:
                    //行動処理[Receiver]
                    AppLog.log(getApplicationContext(), "NetworkTestingJobService", "LifeLog  Update");
                    // No task runs for 3000; the recognition result was already passed on in
                    // onStartCommand.
                    break;

                case 6000:
                    //通信試験(DownloadTest)
                    TransferTask mTask = new TransferTask(getApplicationContext(), true);
                    mTask.execute("ACTION_NOTIFICATION_ALARM_DOWNLOAD", 31, 0);
                    break;
                case 7000:
                    //通信試験(UpTest)
                    TransferTask mTaskU = new TransferTask(getApplicationContext(), true);
                    mTaskU.execute("ACTION_NOTIFICATION_ALARM_UPLOAD", 32, 0);
                    break;

                case 8000:
                    //試験(Download)
                    TransferTask mTaskD = new TransferTask(getApplicationContext(), true);
                    mTaskD.execute("ACTION_NOTIFICATION_ALARM_DOWNLOAD", 37, 0);
                    break;
                case 9000:
                    //試験(Upload)
                    TransferTask mTaskAU = new TransferTask(getApplicationContext(), true);
                    mTaskAU.execute("ACTION_NOTIFICATION_ALARM_UPLOAD", 38, 0);
                    break;

                case 10000:
                    //通信試験(DownloadTest)
                    TransferTask mTaskDP = new TransferTask(getApplicationContext(), true);
                    mTaskDP.execute("ACTION_NOTIFICATION_ALARM_DOWNLOAD", 33, 0);
                    break;
                case 11000:
                    //通信試験(UpTest)
                    TransferTask mTaskUP = new TransferTask(getApplicationContext(), true);
                    mTaskUP.execute("ACTION_NOTIFICATION_ALARM_UPLOAD", 34, 0);
                    break;
                case 12000:
                    //通信試験(DownloadTest)
                    TransferTask mTaskCD = new TransferTask(getApplicationContext(), false);
                    // Codes 12000 and 13000 create TransferTask with false; each of the other
                    // transfer codes passes true.
                    mTaskCD.execute("ACTION_NOTIFICATION_ALARM_DOWNLOAD", 35, 0);
                    break;
                case 13000:
                    //通信試験(UpTest)
                    TransferTask mTaskCU = new TransferTask(getApplicationContext(), false);
                    mTaskCU.execute("ACTION_NOTIFICATION_ALARM_UPLOAD", 36, 0);
                    break;

                default:
                    // Unknown codes go to Handler's default handleMessage, which does nothing.
                    super.handleMessage(msg);
            }
        }
    }
}
