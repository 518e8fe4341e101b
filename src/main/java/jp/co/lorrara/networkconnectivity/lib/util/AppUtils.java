/*
 * Stateless static helpers that read app, device and settings state for logging and scheduling.
 * Several return null or a 0/1 flag when a value is absent or off.
 */
package jp.co.lorrara.networkconnectivity.lib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

/**
 * 端末とアプリの情報を読む共通処理.
 */
public final class AppUtils {

    public static String getApplicationName(Context context) {
        // loadLabel resolves the label through resources, so the result follows the app's
        // localized name.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** 指定ディレクトリを中身ごと削除する. */
    public static void deleteDirectory(String path) {
        // listFiles returns null for a plain file or on an I/O error, and the path is then deleted
        // directly, so a file path is removed too.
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
        // File.delete() only removes empty directories, hence the contents go first.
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
        // Formats in the device's default time zone. Because a new formatter is built per call, no
        // SimpleDateFormat instance is shared between threads. In UTC, 0 gives "1970-01-01
        // 00:00:00".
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
        // maxLength must not be negative. ("abcdef", 3) gives "abc", and ("ab", 3) returns "ab"
        // unchanged.
        if (value == null || value.length() <= maxLength) {
            return value;
        }
        return value.substring(0, maxLength);
    }

    public static String getApplicationVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns null if the package lookup fails.
            return null;
        }
    }

    /** モバイルデータ通信がオフなら1、オンなら0. */
    public static Integer getMobileDataOffFlag(Context context) {
        // A missing setting counts as on: the default 1 gives flag 0, and a stored 0 gives flag 1.
        return Settings.Global.getInt(context.getContentResolver(), "mobile_data", 1) == 0 ? 1 : 0;
    }

    /** 端末ロケールの通貨コード. 国のないロケールではnull. */
    public static String getLocaleCurrencyCode(Context context) {
        try {
            // Currency.getInstance throws for a locale without a supported country, e.g.
            // Locale.ENGLISH.
            return Currency.getInstance(Locale.getDefault()).getCurrencyCode();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** 位置情報(GPSまたはネットワーク)が有効なら1、無効なら0. */
    public static Integer getLocationStatus(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider being enabled is enough; only both off gives 0.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? 1 : 0;
    }

    public static boolean hasPermission(Context context, String permission) {
        // Checks the permission for this process's own pid and uid.
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /** データセーバーの状態 (ConnectivityManager.RESTRICT_BACKGROUND_STATUS_*). Nより前はnull. */
    public static Integer getDataSaverMode(Context context) {
        // getRestrictBackgroundStatus exists only from API 24 (N).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return null;
        }
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getRestrictBackgroundStatus();
    }

    private AppUtils() {
    }
}
