/*
 * Measures one HTTP transfer against the configured download URL and stores the result as a log.
 * The action picks upload (a POST of zero-filled bytes) or download (a GET that counts the bytes
 * read). In both modes the timing covers connecting, transferring and reading the response.
 * Exceptions are logged and recorded in the result instead of propagating, and the job callback
 * fires in finally.
 */
package jp.co.lorrara.networkconnectivity.lib.task;

import android.content.Context;
import android.os.SystemClock;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import jp.co.lorrara.networkconnectivity.lib.db.dto.ActionLog;
import jp.co.lorrara.networkconnectivity.lib.nettest.NetworkTestResult;
import jp.co.lorrara.networkconnectivity.lib.service.JobCallback;
import jp.co.lorrara.networkconnectivity.lib.speedtest.SpeedTestResult;
import jp.co.lorrara.networkconnectivity.lib.util.AppLog;
import jp.co.lorrara.networkconnectivity.lib.util.ConfigStore;
import jp.co.lorrara.networkconnectivity.lib.util.ServerConfig;

/**
 * 通信速度テスト: ダウンロードURLからのGET(ダウンロード)または生成したデータのPOST(アップロード)を計測してログにする.
 */
public class TransferTask {

    /**
     * 262144 bytes, declared as a fixed length so the body is streamed rather than buffered in
     * memory.
     */
    private static final int UPLOAD_SIZE = 256 * 1024;

    private final Context context;
    /**
     * When false the log is only stored, and sending is left to a later JsonSender run.
     */
    private final boolean sendAfter;
    private JobCallback jobCallback;
    private Object job;

    public TransferTask(Context context) {
        this(context, true);
    }

    public TransferTask(Context context, boolean sendAfter) {
        this.context = context;
        this.sendAfter = sendAfter;
    }

    public void setJob(JobCallback jobCallback, Object job) {
        this.jobCallback = jobCallback;
        this.job = job;
    }

    public void execute(String action, int logType, int secondLogType) {
        try {
            // Any other action, null included, runs a download.
            boolean upload = "ACTION_NOTIFICATION_ALARM_UPLOAD".equals(action);
            SpeedTestResult speed = new SpeedTestResult();
            speed.startAt = new Date();
            // elapsedRealtime is monotonic, so clock changes during the test do not skew the
            // duration; the Date fields only mark start and end.
            long start = SystemClock.elapsedRealtime();
            long size = 0;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(ServerConfig.getDownloadUrl(context)).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(30000);
                if (upload) {
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setFixedLengthStreamingMode(UPLOAD_SIZE);
                    try (OutputStream out = connection.getOutputStream()) {
                        // The payload is all zeros; only its length matters for the rate.
                        out.write(new byte[UPLOAD_SIZE]);
                    }
                    size = UPLOAD_SIZE;
                }
                int code = connection.getResponseCode();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    // The response is drained in both modes, but only a download adds to size,
                    // since an upload's size is already the bytes sent.
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        if (!upload) {
                            size += n;
                        }
                    }
                }
                // HTTP 200 becomes status 0; any other code is stored as-is, e.g. 404.
                speed.status = code == HttpURLConnection.HTTP_OK ? 0 : code;
            } catch (Exception e) {
                AppLog.logException(context, "TransferTask", "transfer failed", e);
                // Status 1 marks an exception, and errorCode holds its simple class name, e.g.
                // SocketTimeoutException.
                speed.status = 1;
                speed.errorCode = e.getClass().getSimpleName();
            }
            speed.endAt = new Date();
            speed.time = SystemClock.elapsedRealtime() - start;
            speed.size = size;
            speed.runTime = speed.time / 1000.0;
            // kbps
            speed.value = speed.time > 0 ? size * 8.0 / speed.time : 0.0;
            ConfigStore configStore = new ConfigStore(context);
            configStore.load();
            // Only the speed result is attached; location and activity are null and the action
            // type is 0.
            JsonSender.store(context, new ActionLog(context, configStore, null, null, new NetworkTestResult(), null,
                    null, speed, 0, logType, true));
            if (sendAfter) {
                new JsonSender(context).run();
            }
        } finally {
            if (jobCallback != null) {
                jobCallback.onJobFinished(job);
            }
        }
    }
}
