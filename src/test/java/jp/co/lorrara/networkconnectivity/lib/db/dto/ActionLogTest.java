/*
 * Checks how an ActionLog built from the Robolectric application fills its fields: battery and
 * traffic deltas against saved baselines, ping result codes, cell identifiers split by radio type,
 * Ec/No, signal bars, location, and the grouping key and its JSON form. Each test first shapes the
 * shadowed telephony, traffic and preference state. It then builds logs through the log helpers,
 * which load a fresh ConfigStore for every log, so each log sees the preferences that earlier logs
 * wrote.
 */
package jp.co.lorrara.networkconnectivity.lib.db.dto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.BatteryManager;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowTrafficStats;

import java.lang.reflect.Field;

import jp.co.lorrara.networkconnectivity.lib.nettest.NetworkTestResult;
import jp.co.lorrara.networkconnectivity.lib.util.ConfigStore;
import jp.co.lorrara.networkconnectivity.lib.util.CustomLocation;
import jp.co.lorrara.networkconnectivity.lib.util.ServerConfig;
import jp.co.lorrara.networkconnectivity.lib.util.SharedPrefs;

@RunWith(RobolectricTestRunner.class)
public class ActionLogTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Kept so tests can change network type, cell location and signal strength after setUp.
     */
    private ShadowTelephonyManager telephony;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        // Level 37 on scale 50 is what the battery test expects as 74 percent.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 37).putExtra(BatteryManager.EXTRA_SCALE, 50));
        telephony = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        // 44010 is the operator prefix that the expected ECGI and CGI strings start with.
        telephony.setNetworkOperator("44010");
    }

    /**
     * Passes only context, store, location, result and the two flags; the other constructor
     * arguments are null or the fixed 1.
     */
    private ActionLog log(int logType, boolean saveUniqueKey, NetworkTestResult result, CustomLocation location) {
        ConfigStore store = new ConfigStore(context);
        store.load();
        return new ActionLog(context, store, null, location, result, null, null, null, 1, logType, saveUniqueKey);
    }

    private ActionLog log(int logType) {
        return log(logType, true, new NetworkTestResult(), null);
    }

    /**
     * Only the CDMA and GSM parts vary; the other radios get their default readings.
     */
    private static SignalStrength signal(CellSignalStrengthCdma cdma, CellSignalStrengthGsm gsm) {
        return new SignalStrength(cdma, gsm, new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(),
                new CellSignalStrengthLte(), new CellSignalStrengthNr());
    }

    @Test
    public void batteryAndTrafficDeltasWithTheirBaselines() {
        ShadowTrafficStats.setTotalRxBytes(1000);
        ShadowTrafficStats.setTotalTxBytes(500);
        ShadowTrafficStats.setMobileRxBytes(300);
        ShadowTrafficStats.setMobileTxBytes(100);
        ServerConfig.setLastMobileDownBytes(context, 100);
        ServerConfig.setLastMobileUpBytes(context, 400);
        ServerConfig.setLastWifiDownBytes(context, 200);
        ServerConfig.setLastWifiUpBytes(context, 50);

        // Worked through: mobile down is 300 − 100 = 200; mobile up 100 is below its baseline 400,
        // and the current count 100 is expected; Wi-Fi down is total minus mobile, 1000 − 300 =
        // 700, less 200 = 500; Wi-Fi up is 500 − 100 = 400, less 50 = 350.
        ActionLog first = log(12);
        assertEquals(Integer.valueOf(74), first.getBatteryLevel());
        assertEquals(Long.valueOf(200), first.getMobileDownBytes());
        assertEquals(Long.valueOf(100), first.getMobileUpBytes());
        assertEquals(Long.valueOf(500), first.getWifiDownBytes());
        assertEquals(Long.valueOf(350), first.getWifiUpBytes());
        // The new raw counts, not the deltas, are stored as the baselines for the next log.
        SharedPrefs prefs = new SharedPrefs(context);
        assertEquals(300, prefs.getLong("pref_key_traffic_mobiledown"));
        assertEquals(100, prefs.getLong("pref_key_traffic_mobileup"));
        assertEquals(700, prefs.getLong("pref_key_traffic_wifidown"));
        assertEquals(400, prefs.getLong("pref_key_traffic_wifiup"));

        // With mobile Rx at 350, log type 20 reports 350 − 300 = 50 against the baseline saved
        // above, while type 19 leaves the traffic field null.
        ShadowTrafficStats.setMobileRxBytes(350);
        assertEquals(Long.valueOf(50), log(20).getMobileDownBytes());
        assertNull(log(19).getMobileDownBytes());

        // The battery intent is resent without a scale, and the level is then expected to be null.
        context.removeStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 5));
        assertNull(log(19).getBatteryLevel());
    }

    @Test
    public void pingResultMappingAndErrorPrecedence() {
        // Codes and results pair by index: -3002 gives 11, -3001 gives 12, the unlisted -3999
        // gives 100, and -1 or no code gives 8. The error code is copied unchanged and no RTT is
        // set.
        String[] codes = {"-3002", "-3001", "-3999", "-1", null};
        int[] results = {11, 12, 100, 8, 8};
        for (int i = 0; i < codes.length; i++) {
            NetworkTestResult result = new NetworkTestResult();
            result.ping = new NetworkTestResult.Ping();
            result.ping.errorCode = codes[i];
            ActionLog log = log(19, true, result, null);
            assertEquals(Integer.valueOf(results[i]), log.getPingResult());
            assertEquals(codes[i], log.getErrorCode());
            assertNull(log.getPingRtt());
        }
        // When both latency and ping fail, the latency code wins, while the error info and RTT
        // come from the ping.
        NetworkTestResult both = new NetworkTestResult();
        both.latency = new NetworkTestResult.Latency();
        both.latency.errorCode = "-2001";
        both.ping = new NetworkTestResult.Ping();
        both.ping.errorCode = "-3002";
        both.ping.errorInfo = "timeout";
        both.ping.nanoTime = 5_000_000L;
        both.ping.rtt = 5L;
        ActionLog log = log(19, true, both, null);
        assertEquals("-2001", log.getErrorCode());
        assertEquals("timeout", log.getErrorInfo());
        assertEquals(Long.valueOf(5), log.getPingRtt());
    }

    @Test
    public void cellIdSplitsForLteAndOtherRadios() {
        GsmCellLocation location = new GsmCellLocation();
        location.setLacAndCid(5, 0x1A2B3C);
        telephony.setCellLocation(location);
        telephony.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        // On LTE, cell id 0x1A2B3C splits into eNB 0x1A2B = 6699 and cell 0x3C = 60, and the RNC
        // stays at Integer.MAX_VALUE. The ECGI is the operator, a dash and the id as seven
        // zero-padded hex digits, and no CGI is set.
        ActionLog lte = log(19);
        assertEquals(Integer.valueOf(6699), lte.getEnbID());
        assertEquals(Integer.valueOf(60), lte.getCellID());
        assertEquals(Integer.valueOf(Integer.MAX_VALUE), lte.getRncID());
        assertEquals("44010-01A2B3C", lte.getEcgi());
        assertNull(lte.getCgi());

        location.setLacAndCid(5, 0x0012ABCD);
        telephony.setCellLocation(location);
        telephony.setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
        // On UMTS, 0x0012ABCD gives RNC 0x12 = 18 and cell 0xABCD = 43981, and the eNB stays
        // unset. The CGI is operator-LAC-cid in decimal, with 0x12ABCD = 1223629.
        ActionLog umts = log(19);
        assertEquals(Integer.valueOf(18), umts.getRncID());
        assertEquals(Integer.valueOf(43981), umts.getCellID());
        assertEquals(Integer.valueOf(Integer.MAX_VALUE), umts.getEnbID());
        assertEquals("44010-5-1223629", umts.getCgi());

        location.setLacAndCid(5, 1234);
        telephony.setCellLocation(location);
        // A small id of 1234 is expected whole as the RNC, with the cell id left unset.
        ActionLog small = log(19);
        assertEquals(Integer.valueOf(1234), small.getRncID());
        assertEquals(Integer.valueOf(Integer.MAX_VALUE), small.getCellID());
    }

    @Test
    public void ecNoOnlyOnUmtsWithinTheRssiRange() {
        // HSPA is a UMTS-family type, so Ec/No is expected; the second CDMA argument carries the
        // Ec/Io reading.
        telephony.setNetworkType(TelephonyManager.NETWORK_TYPE_HSPA);
        telephony.setSignalStrength(signal(new CellSignalStrengthCdma(-80, -135, -80, -50, 5), new CellSignalStrengthGsm()));
        // An Ec/Io of -135 is expected as -13, -5 as -5, and -1 as unset.
        assertEquals(Integer.valueOf(-13), log(19).getEcno());
        telephony.setSignalStrength(signal(new CellSignalStrengthCdma(-80, -5, -80, -50, 5), new CellSignalStrengthGsm()));
        assertEquals(Integer.valueOf(-5), log(19).getEcno());
        telephony.setSignalStrength(signal(new CellSignalStrengthCdma(-80, -1, -80, -50, 5), new CellSignalStrengthGsm()));
        assertEquals(Integer.valueOf(Integer.MAX_VALUE), log(19).getEcno());
        // The same -135 with a first argument of -120 is expected unset, and on LTE Ec/No stays
        // unset whatever the reading.
        telephony.setSignalStrength(signal(new CellSignalStrengthCdma(-120, -135, -80, -50, 5), new CellSignalStrengthGsm()));
        assertEquals(Integer.valueOf(Integer.MAX_VALUE), log(19).getEcno());
        telephony.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        telephony.setSignalStrength(signal(new CellSignalStrengthCdma(-80, -135, -80, -50, 5), new CellSignalStrengthGsm()));
        assertEquals(Integer.valueOf(Integer.MAX_VALUE), log(19).getEcno());
    }

    @Test
    public void gsmBarsComeFromAsuWhenThePlatformGivesNoLevel() throws Exception {
        telephony.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        // Values pair by index and follow ASU = (rssi + 113) / 2: -95 dBm is ASU 9 and 3 bars,
        // -109 is ASU 2 and 0 bars, -89 is ASU 12 and 4 bars.
        int[] rssi = {-95, -109, -105, -99, -89, -51};
        int[] bars = {3, 0, 1, 2, 4, 4};
        for (int i = 0; i < rssi.length; i++) {
            CellSignalStrengthGsm gsm = new CellSignalStrengthGsm(rssi[i], 0, Integer.MAX_VALUE);
            // Forcing the private mLevel to 0 makes the platform report no level, which is the
            // case where bars are expected from ASU.
            Field level = CellSignalStrengthGsm.class.getDeclaredField("mLevel");
            level.setAccessible(true);
            level.setInt(gsm, 0);
            telephony.setSignalStrength(signal(new CellSignalStrengthCdma(), gsm));
            assertEquals("rssi " + rssi[i], Integer.valueOf(bars[i]), log(19).getPictBar());
        }
        // A GSM reading with every value unavailable is expected to give 99.
        telephony.setSignalStrength(signal(new CellSignalStrengthCdma(), new CellSignalStrengthGsm()));
        assertEquals(Integer.valueOf(99), log(19).getPictBar());
    }

    @Test
    public void locationFieldsWithAndWithoutALocation() {
        Location fix = new Location("gps");
        fix.setLatitude(35.6);
        fix.setLongitude(139.7);
        fix.setAltitude(40);
        fix.setTime(1_000L);
        CustomLocation location = new CustomLocation(fix);
        ServerConfig.setLocationPrecision(context, "H");
        // The GPS type joins the precision letter, "P", an "L" when the location is labeled, and
        // the provider: "H"+"P"+"gps" here, and "L"+"P"+"L"+"gps" below.
        ActionLog high = log(40, true, new NetworkTestResult(), location);
        assertEquals("HPgps", high.getGpsType());
        assertEquals(Double.valueOf(35.6), high.getCurrentLatitude());
        assertEquals(Double.valueOf(40), high.getAltitude());

        location.isLabeled = true;
        ServerConfig.setLocationPrecision(context, "L");
        assertEquals("LPLgps", log(40, true, new NetworkTestResult(), location).getGpsType());

        // Without a location, the latitude falls back to 0.0 while the GPS type and altitude stay
        // null.
        ActionLog none = log(40);
        assertEquals(Double.valueOf(0.0), none.getCurrentLatitude());
        assertNull(none.getGpsType());
        assertNull(none.getAltitude());
    }

    @Test
    public void withoutAConfigStoreTheRadioReadingsStayUnset() {
        // The Wi-Fi and coarse location permissions are granted so that the unset values can only
        // come from the null ConfigStore.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ActionLog log = new ActionLog(context, null, null, null, new NetworkTestResult(), null, null, null, 1, 19, true);
        assertEquals(Integer.valueOf(Integer.MAX_VALUE), log.getServiceState());
        assertNull(log.getWiFiScanCount());
    }

    @Test
    public void groupingKeyAndJson() throws Exception {
        // With saveUniqueKey true, the log's own create id becomes the grouping key. The later log
        // with false reuses that key and still gets its own create id.
        ActionLog first = log(19, true, new NetworkTestResult(), null);
        assertEquals(first.getCreateID(), first.getSameLoggingKey());
        ActionLog second = log(16, false, new NetworkTestResult(), null);
        assertEquals(first.getCreateID(), second.getSameLoggingKey());
        assertFalse(second.getCreateID().equals(first.getCreateID()));

        // The JSON carries createAt as epoch milliseconds and omits altitude when no location was
        // given.
        JSONObject json = second.toJson();
        assertEquals(16, json.getInt("logType"));
        assertEquals(first.getCreateID(), json.getString("sameLoggingKey"));
        assertEquals(second.getCreateAt().getTime(), json.getLong("createAt"));
        assertFalse(json.has("altitude"));
        assertNotNull(json.get("fixedSessionID"));
    }
}
