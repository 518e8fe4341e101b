/*
 * Exposes one facade over the SDK. Most setters persist a value through SharedPrefs or
 * ServerConfig, keyed by the held context. The start and stop methods turn AlarmReceiver alarms
 * and ForegroundSpeedLogger callbacks on and off. The send methods hand JsonSender or
 * LocationAlarmTask to new threads. The enabled and stopped flags in ServerConfig are the shared
 * state that startLogging, stopLogging, restartLogging and rebootLogging read and write, so their
 * order matters. Defaults are rewritten on every construction, so any setter call must come after
 * getInstance.
 */
package jp.co.lorrara.networkconnectivity.lib;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;

import jp.co.lorrara.networkconnectivity.lib.foreground.ForegroundSpeedLogger;
import jp.co.lorrara.networkconnectivity.lib.task.JsonSender;
import jp.co.lorrara.networkconnectivity.lib.task.LocationAlarmTask;
import jp.co.lorrara.networkconnectivity.lib.db.LifelogDatabase;
import jp.co.lorrara.networkconnectivity.lib.db.dto.LifelogInfo;
import jp.co.lorrara.networkconnectivity.lib.service.AlarmReceiver;
import jp.co.lorrara.networkconnectivity.lib.service.LocationAlarmThread;
import jp.co.lorrara.networkconnectivity.lib.util.AppLog;
import jp.co.lorrara.networkconnectivity.lib.util.AppUtils;
import jp.co.lorrara.networkconnectivity.lib.util.ConfigStore;
import jp.co.lorrara.networkconnectivity.lib.util.CustomLocation;
import jp.co.lorrara.networkconnectivity.lib.util.ServerConfig;
import jp.co.lorrara.networkconnectivity.lib.util.SharedPrefs;

/**
 * NetworkConnectivity SDK全体制御クラス
 */
public class NetworkConnectivity {

    /**
     * Created on the first getInstance call and kept for the process, so the context passed to
     * later getInstance calls is ignored.
     */
    private static NetworkConnectivity instance = null;

    private static final Boolean debugEnabled = false;
    /**
     * Every read and write of preferences, config, database and alarms goes through this context,
     * so it must outlive the singleton.
     */
    private Context context = null;

    /**
     * アンテナコンテキスト。 アプリコンテキストを渡すこと。
     *
     * @param context
     */
    public NetworkConnectivity(Context context) {
        this.context = context;

        // デフォルトの設定値を設定する
        ServerConfig.setAuthenticationKey(this.context,
                "YOUR_PROJECT_KEY");        // プロジェクトキーのデフォルト値を設定する
        // These defaults run in every construction and overwrite values persisted by an earlier
        // process. A key, server URL, unsend limit or download URL set before must be set again
        // after getInstance.
        ServerConfig.setServerUrl(this.context, PRODUCTION_SERVER_URL);        // 本番用のサーバURLを設定する
        // The application name is stored for other SDK parts to read back under
        // pref_application_name.
        String appId = AppUtils.getApplicationName(this.context);
        new SharedPrefs(this.context).putString("pref_application_name",
                appId);        // アプリケーション名を保存する
        // A default limit of 1 unsent log replaces any larger limit stored earlier.
        ServerConfig.setLogUnsendLimit(this.context, DEFAULT_LOG_UNSEND_LIMIT);        // 未送信ログ数の上限を設定する
        ServerConfig.setDownloadUrl(this.context, DEFAULT_DOWNLOAD_URL);        // サーバ接続テストに用いるファイル
    }

    /**
     * NetworkConnectivity SDKオブジェクト取得。
     */
    public static synchronized NetworkConnectivity getInstance(Context context) {
        // The synchronized method keeps two threads from each building an instance and both
        // rewriting the defaults.
        if (instance == null) {
            instance = new NetworkConnectivity(context);
        }
        return instance;
    }

    /**
     * 広告IDt取得有無を入れる。
     *
     * @param haveAdverString 広告ID取得フラグ
     */
    public void canGetAdverbingId(boolean haveAdverString) {
        // Only stores the flag; nothing here reads the advertising ID.
        new SharedPrefs(this.context).putBoolean("pref_key_have_adverb_string", haveAdverString);
    }

    /**
     * ライフAPIの送信するjsonを取得する。
     */
    public String getLifeAPIJson() {
        String resultString = null;
        LifelogDatabase.getInstance();
        // Looks up rows stored under LIFELOG_JSON_INFO and returns only the first row's value. The
        // result is null when the lookup gives null or an empty list.
        List<LifelogInfo> result = LifelogDatabase.findByKey(context, "LIFELOG_JSON_INFO");
        if (result != null && result.size() > 0) {
            resultString = result.get(0).value;
        }
        return resultString;
    }

    /**
     * ログファイルの取得
     *
     * @return ログファイルのパス
     */
    public String getLogFile() {
        FileChannel in = null;
        FileChannel out = null;

        // The source is the SDK database under the app's private databases directory, built from
        // the package name.
        String strDbSourcePath = "/data/data/" + context.getPackageName()
                + "/databases/ConnLibNEW.db";

        StringBuilder strDBDestination = new StringBuilder();
        // The copy goes to cacheDir/tmp/ConnLibNEW.db. strExternalBase keeps just the tmp
        // directory part, for the cleanup below.
        strDBDestination.append(
                context.getCacheDir().toString() + "/tmp/");
        String strExternalBase = strDBDestination.toString();
        String strDbName = "ConnLibNEW.db";
        strDBDestination.append(strDbName);

        File folder = new File(strExternalBase);
        // The whole tmp directory is deleted first, so a copy from an earlier call, and anything
        // else in it, is removed on every call.
        if (folder.exists()) {
            AppUtils.deleteDirectory(strExternalBase);
        }
        // The mkdirs result is not checked; if the directory can't be made, opening the output
        // stream throws and is caught below.
        folder.mkdirs();

        File source = new File(strDbSourcePath);
        String fileName = null;
        // When the source database does not exist, no copy is tried and null is returned.
        if (source.exists()) {
            File destination = new File(strDBDestination.toString());
            // コピーに失敗した場合もコピー先のパスを返す
            fileName = strDBDestination.toString();
            try {
                in = new FileInputStream(source).getChannel();
                out = new FileOutputStream(destination).getChannel();

                // Copies from position 0 for the source's full size, as read at this moment.
                in.transferTo(0, in.size(), out);

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Each channel is closed on its own, so a failure closing one does not skip the
                // other. Close errors are swallowed.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        return fileName;
    }

    /**
     * モジュールSessionIDを取得する。
     */
    public String getModuleFixedSessionId() {

        // Returns the stored fixed session ID as ServerConfig holds it, with no fallback here.
        return ServerConfig.getFixedSessionId(context);
    }

    /**
     * モジュールのSessionIDを取得する。
     */
    public String getModuleSessionId() {

        // Unlike getModuleFixedSessionId, the ID comes from AppUtils rather than stored config.
        return AppUtils.getSessionId(context);
    }

    /**
     * バックグランドモードのパーミッション設定する。
     *
     * @param permitBackgroundMode バックグランドモードのパーミッション設定フラグ
     */
    public void permitBackgroundLog(boolean permitBackgroundMode) {
        // Only flips the persisted flag; no alarm is started or stopped. startLogging later skips
        // starting alarms while this flag is true.
        ServerConfig.setLoggingEnabled(context, permitBackgroundMode);
    }

    /**
     * 開始ロギングを再起動する
     */
    public void rebootLogging() {
        // Reads a separate stop flag, pref_is_stop_alarm, not the flag startLogging checks. If the
        // flag was never written it defaults to false, so the alarm starts.
        SharedPrefs sharedPrefs = new SharedPrefs(context);
        // 動作中かどうかの確認
        //true : stop状態  false : start状態
        boolean isStop = sharedPrefs.getBoolean("pref_is_stop_alarm", false);
        // There is no isLoggingEnabled guard here, so the alarm start is called again even when
        // logging is already enabled.
        if (!isStop) {
            // start状態であればアラームを開始する
            AlarmReceiver.startBackgroundAlarm(this.context);
            // 動作フラグをtrueにセット
            ServerConfig.setLoggingEnabled(this.context, true);
        }
    }

    /**
     * ライフサイクルコールバックを登録する。
     *
     * @param application アプリケーションのインスタンス
     */
    public void registerForegroundLifeCycle(Application application) {
        // APIレベルで処理分岐
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // アプリがバックグランドになった際のイベントを監視する
            lifecycleCallbacks = new ForegroundSpeedLogger();
            // Each call builds a new logger and replaces the field, so
            // unRegisterForegroundLifeCycle can remove only the most recent one.
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    /**
     * ロギングが動作中の時だけロギング再起動を行う。
     * 停止しているときは動作させない
     */
    public void restartLogging() {
        // ロギング動作中のみリスタート
        if (ServerConfig.isLoggingEnabled(this.context)) {
            // 一旦停止し、再度開始させる
            stopLogging();
            // Order matters: stopLogging first sets the enabled flag to false, so startLogging's
            // guard passes and the alarm is started again. Reversed, startLogging would do nothing
            // and logging would end up stopped.
            startLogging();
        }
    }

    /**
     * 有効ロケーションの際に事前登録した継続ログ送信を再開する。
     */
    public void sendContinueLogs() {

        // The action string picks the location-triggered path inside LocationAlarmTask; the task
        // runs off the calling thread.
        LocationAlarmTask locationAlarmTask = new LocationAlarmTask(this.context,
                "ACTION_NOTIFICATION_ALARM_BYLOCATION");
        // A new thread per call, with no check for one already running.
        new Thread(locationAlarmTask).start();
    }

    /**
     * アンテナのjsonデータをサーバに送信する
     */
    public void sendJson() {
        // Each call starts its own sender thread, so rapid calls can send in parallel.
        JsonSender jsonSender = new JsonSender(context);
        new Thread(jsonSender).start();
    }

    /**
     * ログヘッドのオプト情報に適するStringを入れる。
     *
     * @param optInfo オプションインフォのデータ
     */
    public void sendLogHeadAppOptionInfo(String optInfo) {

        // Stored as given; null or empty strings are not filtered here.
        new SharedPrefs(context).putString("pref_key_speed_send_log_appptioninfo", optInfo);
    }

    /**
     * OPT-INバージョンを設定する。
     *
     * @param optInVersion OPT-INバージョン
     */
    public void setApplicationOptInVersion(String optInVersion) {
        new SharedPrefs(this.context).putString("pref_key_optin_version", optInVersion);
    }

    /**
     * 認証キーを設定する。
     *
     * @param authKey 認証キー
     */
    public void setAuthenticationKey(String authKey) {
        ServerConfig.setAuthenticationKey(context, authKey);
    }

    /**
     * 動作端末のキーを設定する
     *
     * @param deviceKey 動作端末のキー
     */
    public void setDeviceKey(String deviceKey) {
        // The device key is stored only in preferences, not in ServerConfig.
        new SharedPrefs(this.context).putString("pref_key_lorrara_device_key", deviceKey);
    }

    /**
     * サーバ到達テストに使用する任意のURLを設定する。
     *
     * @param downloadUrl 到達テストに使用するURL。
     */
    public void setDownloadUrl(String downloadUrl) {
        ServerConfig.setDownloadUrl(context, downloadUrl);
    }

    /**
     * 測位精度の高さを設定する。 <br>
     * true : 高 / false : 低
     *
     * @param highPrecision 測位精度の高さフラグ
     */
    public void setHighLocationPrecise(boolean highPrecision) {
        if (highPrecision) {
            // High precision is stored as "H" and low as "L"; readers compare against these exact
            // strings.
            ServerConfig.setLocationPrecision(context, "H");
        } else {
            ServerConfig.setLocationPrecision(context, "L");
        }
    }

    /**
     * デバッグモードを設定する。
     *
     * @param isDebug デバッグフラグ
     */
    public void setIsDebugMode(Boolean isDebug) {

        // The boxed Boolean is passed straight to putBoolean.
        new SharedPrefs(context).putBoolean("pref_key_lorrara_debug_log_output", isDebug);
    }

    /**
     * アンテナの時間除外フラグを設定する。
     *
     * @param exclude_hours_flag 除外時間フラグ
     */
    public void setLogExcludeHoursFlag(boolean exclude_hours_flag) {
        new SharedPrefs(this.context).putBoolean("pref_log_exclude_hours_flag_new", exclude_hours_flag);
    }

    /**
     * ログを取得するする周期を設定する。
     *
     * @param logIntervalSec ログ取得周期（秒）
     */
    public void setLogIntervalSec(int logIntervalSec) {
        // The value is in seconds and is not range-checked here.
        new SharedPrefs(context).putInt("pref_log_interval_key", logIntervalSec);
    }

    /**
     * サーバに未送信ログ数の上限を設定する。
     *
     * @param logUnsendLimit 未送信ログ数の上限
     */
    public void setLogUnsendLimit(int logUnsendLimit) {

        ServerConfig.setLogUnsendLimit(context, logUnsendLimit);
    }

    /**
     * ネットワーク接続確認用リスナーを設定する。
     *
     * @param className リスナーのクラス名
     */
    public void setOnNetworkConnectivityListener(String className) {

        // Only the class name string is stored, so the listener must be found later by that name.
        new SharedPrefs(context).putString("pref_on_network_connectivity_listener_key", className);
    }

    /**
     * ログのサーバ送信の一時停止フラグを設定する。
     *
     * @param flag 一時停止フラグ
     */
    public void setPauseLogging(boolean flag) {
        // Only stores the flag; whether a pending send stops depends on readers of this key.
        new SharedPrefs(context).putBoolean("pref_key_log_server_update_onoff", flag);
    }

    /**
     * 画面のオンオフログフラグを設定する。
     */
    public void setScreenLogOnFlag(boolean flag) {
        new SharedPrefs(context).putBoolean("pref_key_log_screen_onoff", flag);
    }

    /**
     * ログ送信先のサーバURLを設定する。
     *
     * @param serverUrl サーバURL（本番、ステージング）
     */
    public void setServerUrl(String serverUrl) {
        // Takes any URL, e.g. PRODUCTION_SERVER_URL or STAGING_SERVER_URL below. The constructor
        // resets it to production.
        ServerConfig.setServerUrl(context, serverUrl);
    }

    /**
     * アンテナSessionIDを設定する。
     *
     * @param sessionId アンテナSessionID
     */
    public void setUniqueSessionId(String sessionId) {
        // This value is kept apart from the fixed ID returned by getModuleFixedSessionId.
        new SharedPrefs(context).putString("pref_key_log_uniquesessionid", sessionId);
    }

    /**
     * WIFIトレースログを取得するかどうかを設定する。
     *
     * @param wifiLogUse WIFIトレースログフラグ
     */
    public void setWifiTraceFlag(boolean wifiLogUse) {
        new SharedPrefs(context).putBoolean("pref_key_log_wifitrace_log_onoff", wifiLogUse);
    }

    /**
     * バックグランドにおいて接続速度ログ送信を開始する。
     */
    public void startBackgroundSpeedLogging() {
        // Delegates to AlarmReceiver's background speed alarm, separate from the foreground logger
        // that startSpeedLogging toggles.
        AlarmReceiver.startSpeedLogging(context);
    }

    /**
     * ロギングを開始する。
     */
    public void startLogging() {
        // 動作中かどうかの確認
        // ロギングが停止中のときのみ動作させる。
        if (!ServerConfig.isLoggingEnabled(context)) {
            // アラームを開始する
            AlarmReceiver.startBackgroundAlarm(context);
            // 動作フラグをtrueにセット
            //状態保存初期化
            ServerConfig.setLoggingEnabled(context, true);
            // Both flags are updated together, so readers see enabled true and stopped false. The
            // guard makes repeated calls start the alarm only once.
            ServerConfig.setLoggingStopped(context, false);
        }
    }

    /**
     * ログを直ちに取得し、ログを出力する。
     */
    public void startLoggingAtOnce() {

        // Passes two fixed arguments to AlarmReceiver, unlike the overload below, which passes a
        // caller interval.
        AlarmReceiver.startAlarmAtOnce(context, 19, 16);
    }

    /**
     * ログを直ちに取得し、ログを出力する。 client指定の時刻を秒数で設定できるver.
     *
     * @param newLogIntervalSec ユーザ指定で設定される取得間隔
     */
    public void startLoggingAtOnce(int newLogIntervalSec) {
        // The caller's seconds value is forwarded as is, with no range check.
        AlarmReceiver.startAlarmAtOnceWithLogType(context, newLogIntervalSec);
    }

    /**
     * 有効ない位置情報とログを送信する。
     *
     * @param point CustomLocationクラスのオブジェクト
     */
    public void startLoggingByLocation(CustomLocation point) {
        // The receiver is built by hand rather than by a broadcast, so its context and configStore
        // must be set and loaded before the thread starts.
        AlarmReceiver alarmReceiver = new AlarmReceiver();
        alarmReceiver.appContext = context.getApplicationContext();
        alarmReceiver.configStore = new ConfigStore(alarmReceiver.appContext);
        alarmReceiver.configStore.load();
        // The static logSession is assigned before the null check, so even null replaces the
        // previous location.
        AlarmReceiver.logSession = point;
        if (point == null) {
            AppLog.log(alarmReceiver.appContext, "AlarmReceiver", "CustomLocation=NULL");
        } else if (AlarmReceiver.logSession.longitude != 0.0 && AlarmReceiver.logSession.latitude != 0.0) {
            new LocationAlarmThread(alarmReceiver).start();
        } else {
            AppLog.log(alarmReceiver.appContext, "AlarmReceiver", "getLongitude=0 OR getLatitude = 0");
        }
    }

    /**
     * ログを直ちに取得し、ログを出力する。
     */
    public void startScreenOnLoggingAtOnce() {
        // The interval is fixed at 30 seconds, whatever setLogIntervalSec stored.
        int logIntervalSec = 30;
        AlarmReceiver.startAlarmAtOnceWithLogType(this.context, logIntervalSec);
    }

    /***************************************************************
     * ネットワーク接続速度計測系
     ***************************************************************/

    /**
     * フォアグランド時の通信速度計測を開始する。
     */
    public void startSpeedLogging() {
        // Only flips the foreground flag; measuring also needs registerForegroundLifeCycle to have
        // installed the callbacks.
        ForegroundSpeedLogger.setSpeedLoggingEnabled(context, true);
    }

    /**
     * 直ちに通信速度ログを取得する。
     */
    public void startSpeedLoggingAtOnce() {
        // The action string selects the download speed alarm in AlarmReceiver.
        AlarmReceiver.startSpeedAlarmAtOnce(context, "ACTION_NOTIFICATION_ALARM_DOWNLOAD");
    }

    /**
     * バックグランドにおいて通信速度ログ送信を停止する。
     */
    public void stopBackgroundSpeedLogging() {
        // Stops only the background speed alarm; the foreground flag set by startSpeedLogging is
        // left unchanged.
        AlarmReceiver.stopSpeedLogging(context);
    }

    /**
     * アンテナの継続ログ送信を停止する。
     */
    public void stopContinueLogSend() {

        // Clears only the continue-send flag; alarms and the logging enabled flag are untouched.
        ServerConfig.setContinueLogSend(context, false);
    }

    /**
     * ロギングを停止する。
     */
    public void stopLogging() {
        // 動作フラグをfalseにセット
        //状態保存初期化
        ServerConfig.setLoggingEnabled(context, false);
        // The flags are written before the alarm is cancelled, so anything reading them during the
        // stop already sees logging as off.
        ServerConfig.setLoggingStopped(context, true);

        // アラームを停止する
        AlarmReceiver.stopAlarm(context);
    }

    /**
     * フォアグランド時の通信速度計測を停止する。
     */
    public void stopSpeedLogging() {
        // Stopping here does not unregister the lifecycle callbacks; unRegisterForegroundLifeCycle
        // does that.
        ForegroundSpeedLogger.setSpeedLoggingEnabled(context, false);
    }

    /**
     * ライフサイクルコールバックを解除する
     *
     * @param application アプリケーションのインスタンス
     */
    public void unRegisterForegroundLifeCycle(Application application) {
        // APIレベルで処理分岐
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && lifecycleCallbacks != null) {
            // コールバックの登録を解除する
            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            // Cleared so a second unregister does nothing and a later register starts fresh.
            lifecycleCallbacks = null;
        }
    }

    /**
     * AlarmReceiverオブジェクト
     */
    AlarmReceiver receiver = new AlarmReceiver();
    /**
     * Null until registerForegroundLifeCycle runs; unRegisterForegroundLifeCycle checks it before
     * unregistering.
     */
    ForegroundSpeedLogger lifecycleCallbacks = null;
    /**
     * 開始ロギング継続ログ送信間隔（デフォルト/秒）
     */
    public static final int DEFAULT_LOG_INTERVAL_SEC = 1800;

    /**
     * Default Download URL
     */
    public static final String DEFAULT_DOWNLOAD_URL = "http://files.sdk.example/test.gif";

    /**
     * Default Download URL
     */
    public static final String DEFAULT_HTTPS_DOWNLOAD_URL = "https://files-ssl.sdk.example/test.gif";

    /**
     * サーバに未送信ログ数上限のデフォルト値
     */
    public static final int DEFAULT_LOG_UNSEND_LIMIT = 1;

    /**
     * サーバ到達テストの結果KEY 成功
     */
    public static final String KEY_ON_NETWORK_CONNECTIVITY_LISTENER_RESULT_SUCCESS = "SUCCESS";

    /**
     * サーバ到達テストの結果KEY 失敗
     */
    public static final String KEY_ON_NETWORK_CONNECTIVITY_LISTENER_RESULT_FAIL = "FAIL";

    /*
     * サーバ到達テストの結果KEY 完了
     */
    public static final String KEY_ON_NETWORK_CONNECTIVITY_LISTENER_RESULT_FINISH = "FINISH";

    /**
     * サーバー側への送信フラグ
     */
    public static final String KEY_ON_NETWORK_CONNECTIVITY_LISTENER_ACTION_SEND = "key_on_network_connectivity_listener_action_send";

    /**
     * 次に移るフラグ
     */
    public static final String KEY_ON_NETWORK_CONNECTIVITY_LISTENER_ACTION_NEXT = "key_on_network_connectivity_listener_action_next";


    /**
     * Key name for the listener action value, paired with the SEND and NEXT values above.
     */
    public static final String KEY_ON_NETWORK_CONNECTIVITY_LISTENER_ACTION = "key_on_network_connectivity_listener_action";

    /**
     * Message Key 結果。
     */
    public static final String KEY_ON_NETWORK_CONNECTIVITY_LISTENER_RESULT_KEY = "key_on_network_connectivity_listener_result";

    /**
     * Message Key Broadcaster。
     */
    public static final String KEY_ON_NETWORK_CONNECTIVITY_LISTENER_DATA = "key_on_network_connectivity_listener_data";

    /**
     * Message Key 残り。
     */
    public static final String KEY_ON_NETWORK_CONNECTIVITY_LISTENER_RESTCNT = "key_on_network_connectivity_listener_restcnt";


    /**
     * Written as the server URL by the constructor on every construction.
     */
    public static final String PRODUCTION_SERVER_URL = "https://log.sdk.example/mobile";
    /**
     * An alternate value callers may pass to setServerUrl after getInstance; the constructor never
     * uses it.
     */
    public static final String STAGING_SERVER_URL = "https://stg.sdk.example/mobile";

}
