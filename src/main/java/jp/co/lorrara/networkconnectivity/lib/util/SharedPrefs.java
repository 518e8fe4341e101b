package jp.co.lorrara.networkconnectivity.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDKの設定を保存する唯一のプリファレンスファイル.
 */
public class SharedPrefs {

    /** プリファレンスファイル名. */
    static final String NAME = "networkconnectivity_prefs";

    private final SharedPreferences preferences;

    public SharedPrefs(Context context) {
        preferences = AppUtils.getPreferences(context);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public long getLong(String key) {
        return preferences.getLong(key, 0L);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
