package jp.co.lorrara.networkconnectivity.lib.util;

import android.content.Context;

/**
 * 計測タスクの実行前に、プロセスごとに一度だけ必要な準備(PHS状態の受信)を行う.
 */
public final class ServiceRunner {

    private static boolean initialized = false;

    public static synchronized void initialize(Context context) {
        if (!initialized) {
            PhsStateInfo.getInstance(context.getApplicationContext());
            initialized = true;
        }
    }

    public static void run(Context context) {
        initialize(context);
    }

    private ServiceRunner() {
    }
}
