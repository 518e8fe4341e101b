package com.jalterel.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.jalterel.data.core.AppConstants;

/**
 * Shared Preferences Helper class.
 */
public final class PrefsHelper {

	private final static String primaryPrefsName = AppConstants.PRIMARY_PREFS_NAME;
	private final static String settingsPrefsName = AppConstants.SETTINGS_PREFS_NAME;
	private final static String cachePrefsName = AppConstants.CACHE_PREFS_NAME;
	private final static String unprotectedPrefsName = AppConstants.UNPROTECTED_PREFS_NAME;
	private final static String secureFilesPrefsName = AppConstants.SECURE_FILES_PREFS_NAME;
	private final static String userDataFilesPrefsName = AppConstants.USER_DATA_FILES_PREFS_NAME;
	private final static String dataPrefsName = AppConstants.DATA_PREFS_NAME;
	private final static String reservedPrefsValue = AppConstants.RESERVED_PREFS_VALUE;

	/**
	 * Get default SharedPreferences
	 */
	public static SharedPreferences getPrimaryPreferences(Context context) {
		return getPreferences(context, primaryPrefsName);
	}

	/**
	 * Gets SharedPreferences object for the given preference name. Uses
	 * MODE_MULTI_PROCESS on API levels above Gingerbread MR1.
	 * 
	 * @param context
	 *            Context to retrieve the preferences from.
	 * @param preferenceName
	 *            Preference name
	 * @return SharedPreferences; throws NullPointerException if the context is null.
	 */
	private static SharedPreferences getPreferences(Context context, String preferenceName) {
		// Fails early with a descriptive message instead of letting getSharedPreferences throw.
		if (context == null) {
			throw new NullPointerException(AppConstants.NULL_CONTEXT_MESSAGE);
		}
		int mode = Context.MODE_PRIVATE;
		// MODE_MULTI_PROCESS is only requested above Gingerbread MR1. Older releases get the
		// private mode.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			mode = Context.MODE_MULTI_PROCESS;
		}
		return context.getSharedPreferences(preferenceName, mode);
	}

	/**
	 * Helper method to store a preference in the preferences
	 *
	 * @param context
	 *            Application context
	 * @param name
	 *            Preference name
	 * @param value
	 *            Preference value
	 */
	public static void putPreference(Context context, String name, Object value) {
		// value is dereferenced here, so a null value throws NullPointerException. The type is
		// matched by simple class name, so only the five listed boxed types are stored. Any other
		// type applies an editor that holds no changes.
		String className = value.getClass().getSimpleName();

		// Always writes to the primary file, whatever the key.
		SharedPreferences.Editor editor = getPreferences(context, primaryPrefsName).edit();

		if (AppConstants.STRING_TYPE_NAME.equals(className)) {
			editor.putString(name, (String) value);
		} else if (AppConstants.INTEGER_TYPE_NAME.equals(className)) {
			editor.putInt(name, (Integer) value);
		} else if (AppConstants.BOOLEAN_TYPE_NAME.equals(className)) {
			editor.putBoolean(name, (Boolean) value);
		} else if (AppConstants.FLOAT_TYPE_NAME.equals(className)) {
			editor.putFloat(name, (Float) value);
		} else if (AppConstants.LONG_TYPE_NAME.equals(className)) {
			editor.putLong(name, (Long) value);
		}
		applyEditor(editor);
	}

	/**
	 * Helper method to apply changes to SharedPreferences, using commit for older APIs and apply for newer ones.
	 *
	 * @param editor
	 *            Editor object to apply changes for.
	 */
	public static void applyEditor(SharedPreferences.Editor editor) {
		// API 8 and below lack apply(), so commit() writes synchronously there. apply() writes to
		// disk in the background.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			editor.commit();
		} else {
			editor.apply();
		}
	}

	/**
	 * Remove preferences from shared preference settings for the key name.
	 */
	public static void removePreference(Context context, String name) {
		// Removes the key from the primary file, where putPreference stores it.
		SharedPreferences settings = getPreferences(context, primaryPrefsName);

		SharedPreferences.Editor editor = settings.edit();
		editor.remove(name);
		applyEditor(editor);
	}

	/**
	 * Get settings SharedPreferences.
	 */
	public static SharedPreferences getSettingsPreferences(Context context) {

		return getPreferences(context, settingsPrefsName);
	}

	/**
	 * Get cache SharedPreferences.
	 */
	public static SharedPreferences getCachePreferences(Context context) {
		return getPreferences(context, cachePrefsName);
	}

	/**
	 * Get SharedPreferences used for counters such as the launch count.
	 */
	public static SharedPreferences getDataPreferences(Context context) {
		return getPreferences(context, dataPrefsName);
	}
}
