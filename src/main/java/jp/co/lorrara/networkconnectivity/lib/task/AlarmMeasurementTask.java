package jp.co.lorrara.networkconnectivity.lib.task;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.os.SystemClock;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Date;

import jp.co.lorrara.networkconnectivity.lib.NetworkConnectivity;
import jp.co.lorrara.networkconnectivity.lib.db.dto.ActionLog;
import jp.co.lorrara.networkconnectivity.lib.nettest.NetworkTestResult;
import jp.co.lorrara.networkconnectivity.lib.service.JobCallback;
import jp.co.lorrara.networkconnectivity.lib.util.ActivityRecognizer;
import jp.co.lorrara.networkconnectivity.lib.util.AppLog;
import jp.co.lorrara.networkconnectivity.lib.util.ConfigStore;
import jp.co.lorrara.networkconnectivity.lib.util.CustomLocation;
import jp.co.lorrara.networkconnectivity.lib.util.ServerConfig;
import jp.co.lorrara.networkconnectivity.lib.util.SharedPrefs;

/**
 * 計測: 端末状態のスナップショットとダウンロードURLへの到達テストからログを作り、保存して送信する.
 */
public class AlarmMeasurementTask {

    private static final int TIMEOUT_MS = 10000;

    private final Context context;
    private final byte actionType;
    private JobCallback jobCallback;
    private Object job;

    public AlarmMeasurementTask(Context context) {
        this(context, (byte) 0);
    }

    public AlarmMeasurementTask(Context context, byte actionType) {
        this.context = context;
        this.actionType = actionType;
    }

    public void setJob(JobCallback jobCallback, Object job) {
        this.jobCallback = jobCallback;
        this.job = job;
    }

    public void execute(String action, int logType, int secondLogType) {
        executeWithLocation(action, null, logType, secondLogType);
    }

    public void executeWithLocation(String action, CustomLocation location, int logType, int secondLogType) {
        try {
            SharedPrefs prefs = new SharedPrefs(context);
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if ("ACTION_NOTIFICATION_ALARM_BACKGROUND".equals(action) && hour >= 1 && hour <= 4
                    && prefs.getBoolean("pref_log_exclude_hours_flag_new", false)) {
                AppLog.log(context, "AlarmMeasurementTask", "excluded hours");
                return;
            }
            ConfigStore configStore = new ConfigStore(context);
            configStore.load();
            NetworkTestResult result = testReachability(context, ServerConfig.getDownloadUrl(context));
            ActionLog log = new ActionLog(context, configStore, null, location, result, null,
                    ActivityRecognizer.getInstance(), null, actionType, logType, true);
            if (prefs.getBoolean("pref_key_log_wifitrace_log_onoff", false) && configStore.wifiManager != null) {
                WifiInfo wifi = configStore.wifiManager.getConnectionInfo();
                if (wifi != null) {
                    log.setWiFiRssi(wifi.getRssi());
                    log.setWiFiSpeed(wifi.getLinkSpeed());
                }
            }
            JsonSender.store(context, log);
            if (secondLogType != 0) {
                JsonSender.store(context, new ActionLog(context, configStore, null, location, result, null,
                        ActivityRecognizer.getInstance(), null, actionType, secondLogType, false));
            }
            new JsonSender(context).run();
        } finally {
            if (jobCallback != null) {
                jobCallback.onJobFinished(job);
            }
        }
    }

    /** latency: 最初のバイトまでの時間と応答コード, ping: ホストへの接続時間. 結果をリスナーに通知する. */
    static NetworkTestResult testReachability(Context context, String downloadUrl) {
        NetworkTestResult result = new NetworkTestResult();
        NetworkTestResult.Latency latency = new NetworkTestResult.Latency();
        latency.url = downloadUrl;
        latency.startAt = new Date();
        long start = SystemClock.elapsedRealtime();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.connect();
            latency.connectionRunTime = SystemClock.elapsedRealtime() - start;
            latency.responseCode = connection.getResponseCode();
            try (InputStream in = latency.responseCode < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                if (in != null) {
                    in.read();
                    latency.time = SystemClock.elapsedRealtime() - start;
                    latency.midAt = new Date();
                    byte[] buffer = new byte[8192];
                    while (in.read(buffer) != -1) {
                        // 残りを読み切る
                    }
                }
            }
            connection.disconnect();
        } catch (Exception e) {
            latency.errorCode = errorCode(e);
            latency.errorInfo = String.valueOf(e.getMessage());
        }
        latency.endAt = new Date();
        latency.runTime = SystemClock.elapsedRealtime() - start;
        result.latency = latency;

        NetworkTestResult.Ping ping = new NetworkTestResult.Ping();
        try (Socket socket = new Socket()) {
            URL url = new URL(downloadUrl);
            long begin = System.nanoTime();
            socket.connect(new InetSocketAddress(url.getHost(), url.getPort() != -1 ? url.getPort() : url.getDefaultPort()), TIMEOUT_MS);
            ping.nanoTime = System.nanoTime() - begin;
            ping.rtt = ping.nanoTime / 1000000L;
        } catch (Exception e) {
            ping.errorCode = errorCode(e);
            ping.errorInfo = String.valueOf(e.getMessage());
        }
        result.ping = ping;

        boolean success = latency.responseCode != null && latency.responseCode == HttpURLConnection.HTTP_OK;
        JsonSender.notifyListener(context, NetworkConnectivity.KEY_ON_NETWORK_CONNECTIVITY_LISTENER_ACTION_NEXT,
                success ? NetworkConnectivity.KEY_ON_NETWORK_CONNECTIVITY_LISTENER_RESULT_SUCCESS
                        : NetworkConnectivity.KEY_ON_NETWORK_CONNECTIVITY_LISTENER_RESULT_FAIL, downloadUrl, 0);
        return result;
    }

    private static String errorCode(Exception e) {
        return e instanceof UnknownHostException ? "-3001" : e instanceof SocketTimeoutException ? "-3002" : "-3999";
    }
}
