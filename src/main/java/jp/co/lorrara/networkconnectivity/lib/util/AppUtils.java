package jp.co.lorrara.networkconnectivity.lib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 端末とアプリの情報を読む共通処理.
 */
public final class AppUtils {

    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** 指定ディレクトリを中身ごと削除する. */
    public static void deleteDirectory(String path) {
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file.getPath());
                } else {
                    file.delete();
                }
            }
        }
        new File(path).delete();
    }

    /** setUniqueSessionId で設定されたSessionID. */
    public static String getSessionId(Context context) {
        return new SharedPrefs(context).getString("pref_key_log_uniquesessionid", null);
    }

    /** Lollipop以降はJobSchedulerを使う. */
    public static boolean useJobScheduler() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static String formatTime(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timeMillis));
    }

    /** SharedPrefs と同じファイル. */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(SharedPrefs.NAME, Context.MODE_PRIVATE);
    }

    /** 起動時の再開を止める設定はないので常にfalse. */
    public static boolean isBootRestartDisabled() {
        return false;
    }

    /** 測位精度が "H" のとき高精度. */
    public static boolean isHighPowerMode(Context context) {
        return "H".equals(ServerConfig.getLocationPrecision(context));
    }

    /** nullはnullのまま、maxLengthを超える部分を切り捨てる. */
    public static String truncate(String value, int maxLength) {
        if (value == null || value.length() <= maxLength) {
            return value;
        }
        return value.substring(0, maxLength);
    }

    private AppUtils() {
    }
}
