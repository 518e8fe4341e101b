package jp.co.lorrara.networkconnectivity.lib.foreground;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import jp.co.lorrara.networkconnectivity.lib.service.AlarmReceiver;
import jp.co.lorrara.networkconnectivity.lib.util.SharedPrefs;

/**
 * フォアグランド時の通信速度計測: 有効な間、アクティビティの再開で計測スケジュールを開始し、一時停止で止める.
 */
public class ForegroundSpeedLogger implements Application.ActivityLifecycleCallbacks {

    private final AlarmReceiver receiver = new AlarmReceiver();

    public static void setSpeedLoggingEnabled(Context context, boolean enabled) {
        new SharedPrefs(context).putBoolean("pref_key_foreground_speed_logging", enabled);
    }

    private static boolean isEnabled(Context context) {
        return new SharedPrefs(context).getBoolean("pref_key_foreground_speed_logging", false);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (isEnabled(activity)) {
            receiver.setSpeedSchedule(activity.getApplicationContext(), true);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (isEnabled(activity)) {
            receiver.setSpeedSchedule(activity.getApplicationContext(), false);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
