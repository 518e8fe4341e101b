/*
 * Covers the SDK's shared utilities under Robolectric: the read-only permit ContentProvider,
 * PhsStateInfo on a device without PHS, the preference keys behind ServerConfig, AppLog gated by a
 * debug flag, and key lookups in LifelogDatabase. Several tests change state through ServerConfig
 * and read it back through the provider, SharedPrefs or ServerConfig itself. They pass only while
 * both sides use the same preference keys.
 */
package jp.co.lorrara.networkconnectivity.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;

import jp.co.lorrara.networkconnectivity.lib.db.LifelogDatabase;
import jp.co.lorrara.networkconnectivity.lib.db.dto.LifelogInfo;

@RunWith(RobolectricTestRunner.class)
public class SdkFoundationTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Queries the fixed authority and expects exactly one row whose "permitted" column holds
     * "true" or "false" as text; the projection passed is not the column read back.
     */
    private String permitted() {
        Uri uri = Uri.parse("content://qrcode.scanner.qrmaker.NetworkTestModuleProvider");
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"other"}, null, null, null)) {
            assertEquals(1, cursor.getCount());
            assertTrue(cursor.moveToFirst());
            return cursor.getString(cursor.getColumnIndexOrThrow("permitted"));
        }
    }

    @Test
    public void providerAnswersThePermitStateAndRefusesWrites() {
        // The default provider URI must equal the one built from the app's package name.
        assertEquals(AbstractPermitLogProvider.getProviderUri(context.getPackageName()),
                AbstractPermitLogProvider.getDefaultProviderUri(context));
        // Before setLoggingEnabled the query reads "false", and the same query afterwards reads
        // "true".
        assertEquals("false", permitted());
        ServerConfig.setLoggingEnabled(context, true);
        assertEquals("true", permitted());

        ContentResolver resolver = context.getContentResolver();
        Uri uri = AbstractPermitLogProvider.getDefaultProviderUri(context);
        Runnable[] writes = {
                () -> resolver.insert(uri, new ContentValues()),
                () -> resolver.update(uri, new ContentValues(), null, null),
                () -> resolver.delete(uri, null, null),
                () -> resolver.getType(uri)};
        // Each write, and getType, must throw IllegalArgumentException. The AssertionError is not
        // caught by that catch, so a call that returns normally fails the test.
        for (Runnable write : writes) {
            try {
                write.run();
                throw new AssertionError("the provider is read-only");
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void phsStateWithoutPhsRegistersNothingAndFallsBack() throws Exception {
        PhsStateInfo info = PhsStateInfo.getInstance(context);
        // After ServiceRunner.run, no registered receiver may be a PhsStateReceiver.
        ServiceRunner.run(context);
        for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(wrapper.broadcastReceiver instanceof PhsStateInfo.PhsStateReceiver);
        }
        // Delivering the PHS result intent directly, with no extras, must leave both states at -1
        // and every string field empty.
        info.new PhsStateReceiver().onReceive(context, new Intent("com.android.phone.intent.RESULT_PHS_STATE"));
        Object result = field(info, "result");
        assertEquals(-1, field(result, "callState"));
        assertEquals(-1, field(result, "serviceState"));
        for (String name : new String[]{"carrier", "connectSlot", "modulationType", "redistedCsid", "rssi", "slotError"}) {
            assertEquals("", field(result, name));
        }
    }

    /**
     * getDeclaredField searches only the owner's own class, so the field must be declared there
     * and not inherited.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void serverConfigKeysAreTheOnesTheirReadersRead() {
        SharedPrefs prefs = new SharedPrefs(context);
        // The stop flag starts false, and setLoggingStopped(true) writes it under
        // "pref_is_stop_alarm".
        assertFalse(prefs.getBoolean("pref_is_stop_alarm", false));
        ServerConfig.setLoggingStopped(context, true);
        assertTrue(prefs.getBoolean("pref_is_stop_alarm", false));

        // Without a stored interval, 1800 seconds is returned; a value put under
        // "pref_log_interval_key" replaces it.
        assertEquals(1800, ServerConfig.getIntervalSeconds(context));
        prefs.putInt("pref_log_interval_key", 60);
        assertEquals(60, ServerConfig.getIntervalSeconds(context));

        // The fixed session id must parse back to the same canonical UUID string and stay the same
        // on a second call.
        String fixed = ServerConfig.getFixedSessionId(context);
        assertEquals(fixed, UUID.fromString(fixed).toString());
        assertEquals(fixed, ServerConfig.getFixedSessionId(context));

        assertFalse(ServerConfig.isBackgroundLoggingEnabled(context));
        ServerConfig.setLoggingEnabled(context, true);
        assertTrue(ServerConfig.isBackgroundLoggingEnabled(context) && ServerConfig.isPermitted(context));
    }

    @Test
    public void logOutputFollowsTheDebugFlag() {
        // This call comes before the debug flag is set and must log nothing, so exactly two
        // entries remain: "shown" and the error.
        AppLog.log(context, "SdkTag", "hidden");
        new SharedPrefs(context).putBoolean("pref_key_lorrara_debug_log_output", true);
        AppLog.log(context, "SdkTag", "shown");
        AppLog.logError(context, "SdkTag", "failed", new RuntimeException());
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("SdkTag");
        assertEquals(2, items.size());
        assertEquals("shown", items.get(0).msg);
        assertEquals(Log.ERROR, items.get(1).type);
    }

    @Test
    public void databaseFindsByKeyWhatWasStored() {
        LifelogDatabase.getInstance();
        LifelogDatabase.insert(context, "A", "first");
        LifelogDatabase.insert(context, "B", "other");
        LifelogDatabase.insert(context, "A", "second");
        // Matches come back in insertion order and only for the exact key; a key containing quotes
        // matches nothing.
        List<LifelogInfo> found = LifelogDatabase.findByKey(context, "A");
        assertEquals(2, found.size());
        assertEquals("first", found.get(0).value);
        assertEquals("second", found.get(1).value);
        assertTrue(LifelogDatabase.findByKey(context, "A' OR '1'='1").isEmpty());
        // The rows live in a file named ConnLibNEW.db under the app's database path.
        assertTrue(context.getDatabasePath("ConnLibNEW.db").exists());
    }
}
