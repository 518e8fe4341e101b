/*
 * Reads and writes individual app settings as typed values in shared preferences obtained through
 * PrefsHelper. Most keys live in the primary file, launch counting lives in the data file, and
 * putEncryptedString writes XOR-encrypted strings into the settings file, so a value must be read
 * back from the same file it was written to. The string setters ignore null or empty input, the
 * expiry setter ignores values below 1, and the account ID is read once and then served from a
 * static cache.
 */
package com.jalterel.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jalterel.data.core.AppConstants;
import com.jalterel.data.crypto.XorCipher;

/**
 * Wrapper for shared preference keys to access and save.
 */
public final class AppSettings {

	private static final String leadingKey = AppConstants.SETTINGS_LEADING_KEY;
	/**
	 * Key of the user name
	 */
	private static String nameKey = AppConstants.NAME_KEY;
	/**
	 * Key of the user email
	 */
	private static String emailKey = AppConstants.EMAIL_KEY;
	private static String avatarUrlKey = AppConstants.AVATAR_URL_KEY;
	private static String syncTimeKey = AppConstants.SYNC_TIME_KEY;
	/**
	 * Kept in the data preferences file, together with lastLaunchTimeKey, not in the primary one.
	 */
	private static final String launchCountKey = AppConstants.LAUNCH_COUNT_KEY;
	private static final String lastLaunchTimeKey = AppConstants.LAST_LAUNCH_TIME_KEY;
	private static final String preferenceNullErrorMessage = AppConstants.SETTINGS_NULL_ERROR_MESSAGE;
	/**
	 * Key of the account ID
	 */
	static final String accountIdKey = AppConstants.ACCOUNT_ID_KEY;
	private static final String expiryTime = AppConstants.EXPIRY_TIME_KEY;
	private static final String trailingKey = AppConstants.SETTINGS_TRAILING_KEY;
	private static final String versionCodeKey = AppConstants.VERSION_CODE_KEY;

	/**
	 * Filled by the first getAccountId call with a non-null context; a missing key caches "", so
	 * later calls reuse it without reading preferences.
	 */
	static String cachedAccountId = null;

	public static String getName(Context context) {
		// Returns an empty string when no name has been stored.
		return PrefsHelper.getPrimaryPreferences(context).getString(nameKey, "");
	}

	public static void setVersionCode(Context context, int versionCode) {
		PrefsHelper.putPreference(context, versionCodeKey, versionCode);
	}

	public static void setSyncTime(Context context, long syncTime) {
		PrefsHelper.putPreference(context, syncTimeKey, syncTime);
	}

	public static void setName(Context context, String value) {
		// Null or empty input is ignored, so this setter cannot clear a stored name.
		if (!TextUtils.isEmpty(value)) {
			PrefsHelper.putPreference(context, nameKey, value);
		}
	}

	/**
	 * Encrypt a string then add to the settings SharedPreferences.
	 */
	public static void putEncryptedString(Context context, String key, String stringValue) {
		// Key and value must both be non-empty; the value is encrypted with
		// AppConstants.ENCRYPTION_KEY and written to the settings file, not the primary one.
		if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(stringValue)) {
			SharedPreferences.Editor editor = PrefsHelper.getSettingsPreferences(context).edit();
			editor.putString(key, XorCipher.encrypt(stringValue, AppConstants.ENCRYPTION_KEY));
			PrefsHelper.applyEditor(editor);
		}
	}

	public static String getEmail(Context context) {
		return PrefsHelper.getPrimaryPreferences(context).getString(emailKey, "");
	}

	/**
	 * Increase the launch count and save the last launch time in preferences.
	 */
	public static void recordLaunch(Context context, long actualLaunchTime) {
		SharedPreferences preferences = PrefsHelper.getDataPreferences(context);
		// The count is read, incremented and written back; for example a stored 4 becomes 5, and a
		// missing key gives 0 + 1 = 1.
		long launchCountValue = preferences.getLong(launchCountKey, 0) + 1;
		SharedPreferences.Editor editor = PrefsHelper.getDataPreferences(context).edit();
		editor.putLong(lastLaunchTimeKey, actualLaunchTime);
		editor.putLong(launchCountKey, launchCountValue);
		PrefsHelper.applyEditor(editor);
	}

	public static void setEmail(Context context, String value) {
		if (!TextUtils.isEmpty(value)) {
			PrefsHelper.putPreference(context, emailKey, value);
		}
	}

	public static String getAvatarUrl(Context context) {
		return PrefsHelper.getPrimaryPreferences(context).getString(avatarUrlKey, "");
	}

	public static void setExpiryTime(Context context, long resendEmailExpiryTime) {

		// A null context is skipped here instead of reaching PrefsHelper, which throws on null,
		// and zero or negative times are never written.
		if (null != context && resendEmailExpiryTime >= 1) {
			PrefsHelper.putPreference(context, expiryTime, resendEmailExpiryTime);
		}

	}

	public static void setAvatarUrl(Context context, String value) {
		if (!TextUtils.isEmpty(value)) {
			PrefsHelper.putPreference(context, avatarUrlKey, value);
		}
	}

	public static long getSyncTime(Context context) {
		return PrefsHelper.getPrimaryPreferences(context).getLong(syncTimeKey, 0L);
	}

	/**
	 * Store the first app launch time if none is stored yet.
	 */
	public static void initFirstLaunchTime(Context context, long currentTime) {
		long firstLaunchTime = AppSettings.getFirstLaunchTime(context);
		// Writes only when nothing is stored yet (0) and currentTime is not 0, so the first
		// recorded launch time is never overwritten; commit saves synchronously, unlike
		// applyEditor.
		if (firstLaunchTime == 0 && currentTime != 0) {
			SharedPreferences.Editor editor = PrefsHelper.getPrimaryPreferences(context).edit();
			editor.putLong(AppConstants.FIRST_LAUNCH_TIME_KEY, currentTime);
			editor.commit();
		}
	}

	/**
	 * Get the launch count value from data preferences.
	 */
	public static long getLaunchCount(Context context) {
		return PrefsHelper.getDataPreferences(context).getLong(launchCountKey, 0);
	}

	/**
	 * Reset the launch count value in the shared preference.
	 */
	public static void resetLaunchCount(Context context) {
		SharedPreferences.Editor editor = PrefsHelper.getDataPreferences(context).edit();
		editor.putLong(launchCountKey, 0);
		PrefsHelper.applyEditor(editor);
	}

	public static String getAccountId(Context context) {
		// Returns null for a null context, since PrefsHelper throws NullPointerException for one.
		if (context == null) {
			return null;
		}

		if (cachedAccountId == null) {
			SharedPreferences prefs = PrefsHelper.getPrimaryPreferences(context);
			// A listener is registered each time the cache is empty, at the same point the value
			// is read.
			prefs.registerOnSharedPreferenceChangeListener(new PreferenceChangeListener());
			cachedAccountId = prefs.getString(accountIdKey, "");
		}

		return cachedAccountId;
	}

	/**
	 * Get the stored expiry time, or 0 if the context is null.
	 */
	public static long getExpiryTime(Context context) {
		if (null != context) {
			return PrefsHelper.getPrimaryPreferences(context).getLong(expiryTime, 0L);
		}
		// The same 0 is also returned by the branch above when no expiry time has been stored.
		return 0L;
	}

	/**
	 * Get the very first launch time of the app.
	 */
	public static long getFirstLaunchTime(Context context) {
		return PrefsHelper.getPrimaryPreferences(context).getLong(AppConstants.FIRST_LAUNCH_TIME_KEY, 0L);
	}

	public static int getVersionCode(Context context) {
		return PrefsHelper.getPrimaryPreferences(context).getInt(versionCodeKey, 0);
	}
}
