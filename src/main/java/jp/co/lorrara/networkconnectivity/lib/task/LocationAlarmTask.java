/*
 * Runs one location measurement with the last known location, and only while continue-log-send is
 * on.
 */
package jp.co.lorrara.networkconnectivity.lib.task;

import android.content.Context;

import jp.co.lorrara.networkconnectivity.lib.util.AppLog;
import jp.co.lorrara.networkconnectivity.lib.util.ServerConfig;

/**
 * 継続ログ送信: 有効な間、最後に得た位置で位置計測(ログ種別40)を行う.
 */
public class LocationAlarmTask implements Runnable {

    private final Context context;
    private final String action;

    public LocationAlarmTask(Context context, String action) {
        this.context = context;
        this.action = action;
    }

    @Override
    public void run() {
        // The setting defaults to true, so this early return happens only after it is turned off.
        if (!ServerConfig.isContinueLogSend(context)) {
            AppLog.log(context, "LocationAlarmTask", "continue log send is off");
            return;
        }
        // The location is null when permission or a fix is missing.
        new AlarmMeasurementTask(context).executeWithLocation(action, LifelogStayTask.lastKnownLocation(context), 40, 0);
    }
}
