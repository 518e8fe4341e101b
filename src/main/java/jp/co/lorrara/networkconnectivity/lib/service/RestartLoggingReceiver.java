/*
 * Restarts logging after the device boots or this app is replaced, but only while ServerConfig
 * reports permission. A boot broadcast also zeroes the four stored traffic byte counters before
 * any restart.
 */
package jp.co.lorrara.networkconnectivity.lib.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import jp.co.lorrara.networkconnectivity.lib.NetworkConnectivity;
import jp.co.lorrara.networkconnectivity.lib.util.AppUtils;
import jp.co.lorrara.networkconnectivity.lib.util.AppLog;
import jp.co.lorrara.networkconnectivity.lib.util.ServerConfig;

/**
 * LoggingServiceの起動処理を実行するBroadcastReceiver.
 */
public class RestartLoggingReceiver extends BroadcastReceiver {

    private static final String logTag = RestartLoggingReceiver.class.getSimpleName();

    /**
     * LoggingServiceの起動処理を実行する.
     * @param context the context
     */
    private static void restartLogging(Context context) {
        // Without permission only a log line is written, and logging is not rebooted.
        if (ServerConfig.isPermitted(context)) {
            AppLog.log(context, logTag, "STARTLogging was Restarted");
            NetworkConnectivity.getInstance(context).rebootLogging();
        } else {
            AppLog.log(context, logTag, "STARTLogging DO Nothing");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A broadcast without an action is ignored before anything is logged.
        if (action == null) {
            return;
        }
        AppLog.log(context, logTag, "receive action:" + action);

        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            AppLog.log(context, logTag, "receive action:clearTrafficStats");

            // Cleared on boot only; these run before the boot restart at the end of the method.
            ServerConfig.setRxBytes(context, 0L);
            ServerConfig.setTxBytes(context, 0L);
            ServerConfig.setMobileRxBytes(context, 0L);
            ServerConfig.setMobileTxBytes(context, 0L);
        }

        // From API 12 the app receives MY_PACKAGE_REPLACED only for itself. Before that,
        // PACKAGE_REPLACED arrives for any package, so its data string is compared with package:
        // followed by this app's name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            if (action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
                restartLogging(context);
            }
        } else {
            // Android 3.1未満
            if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {

                String dataStr = intent.getDataString();
                String targetPackage = "package:" + context.getPackageName();
                if (dataStr.equals(targetPackage)) {
                    restartLogging(context);
                }
            }
        }
        // The boot restart can be turned off through AppUtils.isBootRestartDisabled, but the
        // counter reset above still happens.
        if (!AppUtils.isBootRestartDisabled() && action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            restartLogging(context);
        }
    }

}
