/*
 * Runs one location-triggered measurement on its own thread, giving AlarmMeasurementTask the
 * receiver's appContext, the shared AlarmReceiver.logSession and log types 40 and 0.
 */
package jp.co.lorrara.networkconnectivity.lib.service;

import jp.co.lorrara.networkconnectivity.lib.task.AlarmMeasurementTask;

public final class LocationAlarmThread extends Thread {

    final AlarmReceiver receiver;

    public LocationAlarmThread(AlarmReceiver alarmReceiver) {
        receiver = alarmReceiver;
    }

    @Override
    public final void run() {
        new AlarmMeasurementTask(receiver.appContext).executeWithLocation(
                "ACTION_NOTIFICATION_ALARM_BYLOCATION",
                AlarmReceiver.logSession,
                40, 0);

    }
}
