package com.jalterel.data;

import android.content.Context;

import com.jalterel.data.core.AppConstants;
import com.jalterel.data.prefs.AppSettings;

/**
 * Entry point of the data library, started once per process by the application.
 */
public final class ElephantLib {

    public static void init(Context context, String appKey) {
        long now = System.currentTimeMillis();
        AppSettings.recordLaunch(context, now);
        AppSettings.initFirstLaunchTime(context, now);
        AppSettings.putEncryptedString(context, AppConstants.APP_KEY, appKey);
    }

    private ElephantLib() {
    }
}
