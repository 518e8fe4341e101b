package com.jalterel.data.core;

/**
 * Names, keys and charsets shared by the data library.
 */
public final class AppConstants {

	/** One charset for both ways, so decrypt reverses encrypt. */
	public static final String ENCRYPT_DATA_CHARSET = "UTF-8";
	public static final String ENCRYPT_KEY_CHARSET = ENCRYPT_DATA_CHARSET;
	public static final String DECRYPT_KEY_CHARSET = ENCRYPT_DATA_CHARSET;
	public static final String DECRYPT_RESULT_CHARSET = ENCRYPT_DATA_CHARSET;
	public static final String ENCRYPTION_KEY = "elephant_settings";

	/** Preference files. */
	public static final String PRIMARY_PREFS_NAME = "elephant_primary";
	public static final String DATA_PREFS_NAME = "elephant_data";
	public static final String SETTINGS_PREFS_NAME = "elephant_settings";
	public static final String CACHE_PREFS_NAME = "elephant_cache";
	public static final String UNPROTECTED_PREFS_NAME = "elephant_unprotected";
	public static final String SECURE_FILES_PREFS_NAME = "elephant_secure_files";
	public static final String USER_DATA_FILES_PREFS_NAME = "elephant_user_data_files";
	public static final String RESERVED_PREFS_VALUE = "reserved";

	/** Keys. */
	public static final String SETTINGS_LEADING_KEY = "settings_";
	public static final String SETTINGS_TRAILING_KEY = "_settings";
	public static final String NAME_KEY = "name";
	public static final String EMAIL_KEY = "email";
	public static final String AVATAR_URL_KEY = "avatar_url";
	public static final String SYNC_TIME_KEY = "sync_time";
	public static final String LAUNCH_COUNT_KEY = "launch_count";
	public static final String LAST_LAUNCH_TIME_KEY = "last_launch_time";
	public static final String FIRST_LAUNCH_TIME_KEY = "first_launch_time";
	public static final String ACCOUNT_ID_KEY = "account_id";
	public static final String EXPIRY_TIME_KEY = "expiry_time";
	public static final String VERSION_CODE_KEY = "version_code";
	public static final String APP_KEY = "app_key";

	/** What getSimpleName() gives for the five types PrefsHelper stores. */
	public static final String STRING_TYPE_NAME = "String";
	public static final String INTEGER_TYPE_NAME = "Integer";
	public static final String BOOLEAN_TYPE_NAME = "Boolean";
	public static final String FLOAT_TYPE_NAME = "Float";
	public static final String LONG_TYPE_NAME = "Long";

	public static final String NULL_CONTEXT_MESSAGE = "Context must not be null";
	public static final String SETTINGS_NULL_ERROR_MESSAGE = "Settings preferences are null";

	private AppConstants() {
	}
}
