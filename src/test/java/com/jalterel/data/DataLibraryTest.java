package com.jalterel.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtevik.ElephantApplication;
import com.jalterel.data.core.AppConstants;
import com.jalterel.data.crypto.XorCipher;
import com.jalterel.data.prefs.AppSettings;
import com.jalterel.data.prefs.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataLibraryTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void appStartRecordsTheLaunch() {
        assertTrue(context instanceof ElephantApplication);
        assertEquals(1, AppSettings.getLaunchCount(context));
        assertTrue(AppSettings.getFirstLaunchTime(context) > 0);
        String stored = PrefsHelper.getSettingsPreferences(context).getString(AppConstants.APP_KEY, null);
        assertEquals("YOUR_ELEPHANT_APP_KEY", XorCipher.decrypt(stored, AppConstants.ENCRYPTION_KEY));

        AppSettings.resetLaunchCount(context);
        assertEquals(0, AppSettings.getLaunchCount(context));
        AppSettings.recordLaunch(context, 5L);
        assertEquals(1, AppSettings.getLaunchCount(context));
    }

    @Test
    public void xorCipherRoundTripsAndReportsFailuresAsNull() {
        String encrypted = XorCipher.encrypt("héllo wörld", "key");
        assertTrue(!"héllo wörld".equals(encrypted));
        assertEquals("héllo wörld", XorCipher.decrypt(encrypted, "key"));
        assertNull(XorCipher.encrypt("data", null));
        assertNull(XorCipher.encrypt((byte[]) null, "key"));
        assertNull(XorCipher.decrypt(encrypted, null));
        assertNull(XorCipher.decrypt("not base64 !!", "key"));
        try {
            XorCipher.encrypt((String) null, "key");
            throw new AssertionError("null data must throw");
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void putPreferenceStoresTheFiveTypesOnlyAndRemovePreferenceDropsThem() {
        PrefsHelper.putPreference(context, "s", "text");
        PrefsHelper.putPreference(context, "i", 7);
        PrefsHelper.putPreference(context, "b", true);
        PrefsHelper.putPreference(context, "f", 1.5f);
        PrefsHelper.putPreference(context, "l", 9L);
        PrefsHelper.putPreference(context, "d", 2.5d);
        SharedPreferences primary = PrefsHelper.getPrimaryPreferences(context);
        assertEquals("text", primary.getString("s", null));
        assertEquals(7, primary.getInt("i", 0));
        assertTrue(primary.getBoolean("b", false));
        assertEquals(1.5f, primary.getFloat("f", 0f), 0f);
        assertEquals(9L, primary.getLong("l", 0L));
        assertTrue(!primary.contains("d"));
        PrefsHelper.removePreference(context, "s");
        assertTrue(!primary.contains("s"));
        try {
            PrefsHelper.getPrimaryPreferences(null);
            throw new AssertionError("null context must throw");
        } catch (NullPointerException expected) {
            assertEquals(AppConstants.NULL_CONTEXT_MESSAGE, expected.getMessage());
        }
    }

    @Test
    public void settersSkipEmptyValuesAndGuardsHold() {
        AppSettings.setName(context, "Ann");
        AppSettings.setName(context, "");
        AppSettings.setEmail(context, null);
        assertEquals("Ann", AppSettings.getName(context));
        assertEquals("", AppSettings.getEmail(context));

        long first = AppSettings.getFirstLaunchTime(context);
        AppSettings.initFirstLaunchTime(context, first + 1000);
        assertEquals(first, AppSettings.getFirstLaunchTime(context));

        AppSettings.setExpiryTime(context, 50L);
        AppSettings.setExpiryTime(context, 0L);
        AppSettings.setExpiryTime(null, 60L);
        assertEquals(50L, AppSettings.getExpiryTime(context));
        assertEquals(0L, AppSettings.getExpiryTime(null));

        AppSettings.putEncryptedString(context, "", "value");
        AppSettings.putEncryptedString(context, "secret", "");
        assertTrue(!PrefsHelper.getSettingsPreferences(context).contains("secret"));
    }

    @Test
    public void accountIdIsCachedUntilTheStoredOneChanges() {
        assertEquals("", AppSettings.getAccountId(context));
        SharedPreferences primary = PrefsHelper.getPrimaryPreferences(context);
        primary.edit().putString("other", "x").commit();
        assertEquals("", AppSettings.getAccountId(context));
        primary.edit().putString(AppConstants.ACCOUNT_ID_KEY, "acc-1").commit();
        assertEquals("acc-1", AppSettings.getAccountId(context));
        assertNull(AppSettings.getAccountId(null));
    }
}
