/*
 * Builds one stay log from the device's last known location, stores it and sends stored logs, then
 * reports completion to an optional job callback. lastKnownLocation is package-visible so
 * LocationAlarmTask can read a location the same way. The caller sets the callback with setJob
 * before calling execute.
 */
package jp.co.lorrara.networkconnectivity.lib.task;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import jp.co.lorrara.networkconnectivity.lib.db.dto.ActionLog;
import jp.co.lorrara.networkconnectivity.lib.nettest.NetworkTestResult;
import jp.co.lorrara.networkconnectivity.lib.service.JobCallback;
import jp.co.lorrara.networkconnectivity.lib.util.ActivityRecognizer;
import jp.co.lorrara.networkconnectivity.lib.util.AppUtils;
import jp.co.lorrara.networkconnectivity.lib.util.ConfigStore;
import jp.co.lorrara.networkconnectivity.lib.util.CustomLocation;

/**
 * 停留ログ: 最後に得た位置(高精度ならGPS、それ以外はネットワーク)でログを作り、保存して送信する.
 */
public class LifelogStayTask {

    private final Context context;
    private final byte actionType;
    /**
     * Both stay null unless setJob is called, and then execute skips the completion callback.
     */
    private JobCallback jobCallback;
    private Object job;

    public LifelogStayTask(Context context) {
        // Without an explicit type, action type 0 goes into the ActionLog.
        this(context, (byte) 0);
    }

    public LifelogStayTask(Context context, byte actionType) {
        this.context = context;
        this.actionType = actionType;
    }

    public void setJob(JobCallback jobCallback, Object job) {
        this.jobCallback = jobCallback;
        this.job = job;
    }

    /** 最後に得た位置. 権限がないか位置がなければnull. */
    static CustomLocation lastKnownLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Precision "H" reads the GPS provider; anything else, including the default "L", reads
        // the network provider.
        String provider = AppUtils.isHighPowerMode(context) ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        try {
            Location location = manager.getLastKnownLocation(provider);
            return location == null ? null : new CustomLocation(location);
        } catch (SecurityException e) {
            return null;
        }
    }

    public void execute(String action, int logType, int secondLogType) {
        try {
            ConfigStore configStore = new ConfigStore(context);
            configStore.load();
            // The ActionLog gets freshly loaded telephony state, the location (possibly null) and
            // the shared ActivityRecognizer. store() persists it before run() sends.
            JsonSender.store(context, new ActionLog(context, configStore, null, lastKnownLocation(context),
                    new NetworkTestResult(), null, ActivityRecognizer.getInstance(), null, actionType, logType, true));
            new JsonSender(context).run();
        } finally {
            // Runs whether the body returned or threw, so a set callback hears about every run.
            if (jobCallback != null) {
                jobCallback.onJobFinished(job);
            }
        }
    }
}
