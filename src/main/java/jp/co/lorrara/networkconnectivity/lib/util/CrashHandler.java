/*
 * As an uncaught-exception handler, it writes the thread name and throwable through
 * AppLog.logError, which logs regardless of the debug flag.
 */
package jp.co.lorrara.networkconnectivity.lib.util;

import android.content.Context;

/**
 * ワーカースレッドの未捕捉例外をログに出力する.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;

    public CrashHandler(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        AppLog.logError(context, "CrashHandler", "uncaught exception in " + thread.getName(), throwable);
    }
}
