/*
 * Static logging helpers: debug messages depend on a preference flag read at each call, while
 * errors go to Log.e unconditionally.
 */
package jp.co.lorrara.networkconnectivity.lib.util;

import android.content.Context;
import android.util.Log;

/**
 * SDKのログ出力. 通常ログはデバッグモード(setIsDebugMode)の間だけ出力し、エラーは常に出力する.
 */
public final class AppLog {

    public static void log(Context context, String tag, String msg) {
        // A null context suppresses the message, and the flag defaults to false.
        if (context != null && new SharedPrefs(context).getBoolean("pref_key_lorrara_debug_log_output", false)) {
            Log.d(tag, msg);
        }
    }

    public static void logError(Context context, String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }

    public static void logException(Context context, String tag, String msg, Exception exception) {
        Log.e(tag, msg, exception);
    }

    private AppLog() {
    }
}
