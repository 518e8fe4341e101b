/*
 * Static getters and setters over the SharedPrefs store, with each call opening a fresh
 * SharedPrefs on the context. Getters fall back to fixed defaults when nothing is stored. Until a
 * setter runs, there is no URL or key, location precision is low, speed logging is off,
 * continue-log-send is on and logging is off. Some names are aliases that read or write the same
 * key.
 */
package jp.co.lorrara.networkconnectivity.lib.util;

import android.content.Context;

import java.util.UUID;

import jp.co.lorrara.networkconnectivity.lib.NetworkConnectivity;

/**
 * サーバ接続とロギング動作の設定値. 値はSharedPrefsに保存する.
 */
public final class ServerConfig {

    public static void setAuthenticationKey(Context context, String authKey) {
        new SharedPrefs(context).putString("pref_key_authentication_key", authKey);
    }

    public static String getAuthenticationKey(Context context) {
        return new SharedPrefs(context).getString("pref_key_authentication_key", null);
    }

    public static void setServerUrl(Context context, String serverUrl) {
        new SharedPrefs(context).putString("pref_key_server_url", serverUrl);
    }

    public static String getServerUrl(Context context) {
        return new SharedPrefs(context).getString("pref_key_server_url", null);
    }

    public static void setDownloadUrl(Context context, String downloadUrl) {
        new SharedPrefs(context).putString("pref_key_download_url", downloadUrl);
    }

    public static String getDownloadUrl(Context context) {
        return new SharedPrefs(context).getString("pref_key_download_url", null);
    }

    public static void setLogUnsendLimit(Context context, int limit) {
        new SharedPrefs(context).putInt("pref_key_log_unsend_limit", limit);
    }

    public static int getLogUnsendLimit(Context context) {
        // Falls back to NetworkConnectivity's default when no limit has been stored.
        return new SharedPrefs(context).getInt("pref_key_log_unsend_limit", NetworkConnectivity.DEFAULT_LOG_UNSEND_LIMIT);
    }

    /** 測位精度 "H"(高) / "L"(低). */
    public static void setLocationPrecision(Context context, String precision) {
        new SharedPrefs(context).putString("pref_key_location_precision", precision);
    }

    public static String getLocationPrecision(Context context) {
        // The default "L" makes AppUtils.isHighPowerMode false, so the network provider is used
        // until "H" is set.
        return new SharedPrefs(context).getString("pref_key_location_precision", "L");
    }

    public static void setSpeedLoggingEnabled(Context context, boolean enabled) {
        new SharedPrefs(context).putBoolean("pref_key_speed_logging_enabled", enabled);
    }

    public static boolean isSpeedLoggingEnabled(Context context) {
        return new SharedPrefs(context).getBoolean("pref_key_speed_logging_enabled", false);
    }

    /** 継続ログ送信. 停止されるまでtrue. */
    public static void setContinueLogSend(Context context, boolean enabled) {
        new SharedPrefs(context).putBoolean("pref_key_continue_log_send", enabled);
    }

    public static boolean isContinueLogSend(Context context) {
        return new SharedPrefs(context).getBoolean("pref_key_continue_log_send", true);
    }

    /** ロギング動作フラグ. isLoggingEnabled, isPermitted, isBackgroundLoggingEnabled はこの値を読む. */
    public static void setLoggingEnabled(Context context, boolean enabled) {
        new SharedPrefs(context).putBoolean("pref_key_logging_enabled", enabled);
    }

    public static boolean isLoggingEnabled(Context context) {
        return new SharedPrefs(context).getBoolean("pref_key_logging_enabled", false);
    }

    public static boolean isPermitted(Context context) {
        // Both aliases return the logging flag, so turning logging off also makes isPermitted and
        // isBackgroundLoggingEnabled false.
        return isLoggingEnabled(context);
    }

    public static boolean isBackgroundLoggingEnabled(Context context) {
        return isLoggingEnabled(context);
    }

    /** 停止状態. rebootLogging が読む. */
    public static void setLoggingStopped(Context context, boolean stopped) {
        new SharedPrefs(context).putBoolean("pref_is_stop_alarm", stopped);
    }

    /** ログ取得周期(秒). setLogIntervalSec が書く. */
    public static int getIntervalSeconds(Context context) {
        return new SharedPrefs(context).getInt("pref_log_interval_key", NetworkConnectivity.DEFAULT_LOG_INTERVAL_SEC);
    }

    /** 初回に生成したUUIDを保存し、以後同じ値を返す. */
    public static synchronized String getFixedSessionId(Context context) {
        SharedPrefs prefs = new SharedPrefs(context);
        String sessionId = prefs.getString("pref_key_fixed_sessionid", null);
        // Only the first call generates a UUID. The class lock makes the read and write one step,
        // so concurrent first calls in the process get the same value.
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString();
            prefs.putString("pref_key_fixed_sessionid", sessionId);
        }
        return sessionId;
    }

    /** 通信量の基準値. ActionLog が読む. */
    public static void setLastMobileUpBytes(Context context, long bytes) {
        new SharedPrefs(context).putLong("pref_key_traffic_mobileup", bytes);
    }

    public static void setLastMobileDownBytes(Context context, long bytes) {
        new SharedPrefs(context).putLong("pref_key_traffic_mobiledown", bytes);
    }

    public static void setLastWifiUpBytes(Context context, long bytes) {
        new SharedPrefs(context).putLong("pref_key_traffic_wifiup", bytes);
    }

    public static void setLastWifiDownBytes(Context context, long bytes) {
        new SharedPrefs(context).putLong("pref_key_traffic_wifidown", bytes);
    }

    /** 起動時のリセット. Tx=上り, Rx=下り, Mobileなし=WiFi. */
    public static void setTxBytes(Context context, long bytes) {
        // Each alias delegates to a traffic setter, so both names write one key; e.g.
        // setRxBytes(context, 5000) stores 5000 as the WiFi download baseline.
        setLastWifiUpBytes(context, bytes);
    }

    public static void setRxBytes(Context context, long bytes) {
        setLastWifiDownBytes(context, bytes);
    }

    public static void setMobileTxBytes(Context context, long bytes) {
        setLastMobileUpBytes(context, bytes);
    }

    public static void setMobileRxBytes(Context context, long bytes) {
        setLastMobileDownBytes(context, bytes);
    }

    private ServerConfig() {
    }
}
