package com.jalterel.data.prefs;

import android.content.SharedPreferences;

/**
 * Drops the cached account ID when the stored one changes, so the next read loads it again.
 */
final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (AppSettings.accountIdKey.equals(key)) {
			AppSettings.cachedAccountId = null;
		}
	}
}
