/*
 * Builds one flat, serializable measurement record for a device. It holds build and session
 * identifiers, locale, battery level, traffic byte deltas, sensor pressure, latency and ping
 * outcomes, recognized activity, speed test figures, cellular radio and cell identity values, the
 * Wi-Fi scan count, service state, location and time zone. The full constructor reads these from
 * the Context, Android system services, SharedPrefs and the result objects passed in; the
 * no-argument constructor plus the setters let other code fill an instance field by field. Radio
 * values that cannot be read are set to Integer.MAX_VALUE, while sections whose source object is
 * absent stay null. The constructor also leaves preference state for the next record (raw traffic
 * counters through ServerConfig, the last logging key, cached SIM values), and toJson turns the
 * fields into a JSON object keyed by field name.
 */
package jp.co.lorrara.networkconnectivity.lib.db.dto;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import jp.co.lorrara.networkconnectivity.lib.nettest.NetworkTestResult;
import jp.co.lorrara.networkconnectivity.lib.speedtest.SpeedTestResult;
import jp.co.lorrara.networkconnectivity.lib.util.ActivityRecognizer;
import jp.co.lorrara.networkconnectivity.lib.util.AppLog;
import jp.co.lorrara.networkconnectivity.lib.util.AppUtils;
import jp.co.lorrara.networkconnectivity.lib.util.CellInfo;
import jp.co.lorrara.networkconnectivity.lib.util.ConfigStore;
import jp.co.lorrara.networkconnectivity.lib.util.CustomLocation;
import jp.co.lorrara.networkconnectivity.lib.util.EndNetworkState;
import jp.co.lorrara.networkconnectivity.lib.util.PressureData;
import jp.co.lorrara.networkconnectivity.lib.util.ReflectionUtil;
import jp.co.lorrara.networkconnectivity.lib.util.ServerConfig;
import jp.co.lorrara.networkconnectivity.lib.util.SharedPrefs;
import jp.co.lorrara.networkconnectivity.lib.util.SignalInfo;
import jp.co.lorrara.networkconnectivity.lib.util.StringValidator;

/**
 * Every non-static field becomes a JSON key under its own name in toJson, so renaming, adding or
 * removing a field changes the record that is produced.
 */
public class ActionLog implements Serializable {

    private String advertID;

    private Integer ber;

    private Integer callState;

    private Integer cdmaSystemIDLv17;

    private Double endCPU;

    private Double endMemory;

    private Integer gsm;

    /**
     * Not assigned by the full constructor; it stays null until setId is called.
     */
    private Integer id;

    private String imei;

    private String latencyClassName;

    private Integer phsCallState;

    private String phsCarrier;

    private String phsConnectSlot;

    private String phsMobulationType;

    private String phsRedistedCsid;

    private String phsRssi;

    private Integer phsServiceState;

    private String phsSlotError;

    private Integer snr;

    private Double startCPU;

    private Double startMemory;

    private Integer wiFiRssi;

    private Integer wiFiSpeed;

    /**
     * Starts as false in both constructors; getIsSend and isSend both read this one field, and
     * setIsSend and setSend both write it.
     */
    private Boolean isSend = false;

    private Integer actionType;

    private Integer logType;

    private String applicationVersion;

    private String deviceType;

    private String osVersion;

    /**
     * Build.ID passed through AppUtils.truncate with a limit of 50 in the full constructor.
     */
    private String firmwareNo;

    /**
     * Null on releases before Android M, because the constructor reads
     * Build.VERSION.SECURITY_PATCH only from API 23 on; the value then goes through
     * AppUtils.truncate with a limit of 20.
     */
    private String securityPatch;

    private String sessionID;

    private String oldSessionID;

    private Integer mobileDataOffFlag;

    /**
     * Country of the default locale, or null when StringValidator.isValidLocaleCode rejects it;
     * localeLangCode below follows the same rule for the language.
     */
    private String localeCountryCode;

    private String localeLangCode;

    private String localeCurrencyCode;

    private String fixedSessionID;

    /**
     * Whole-number battery percentage from the sticky battery intent, or null when the intent
     * lacks level or scale.
     */
    private Integer batteryLevel;

    private Integer locationStatus;

    /**
     * Received mobile bytes since the counter stored by the previous record, set only for log
     * types 12 and 20 and only when TrafficStats supports the counters; otherwise null, as are the
     * other three byte fields.
     */
    private Long mobileDownBytes;

    private Long mobileUpBytes;

    private Long wifiDownBytes;

    private Long wifiUpBytes;

    private Float pressureValue;

    private Integer pressureAccuracy;

    private Date pressureDateAt;

    private Long latencyTime;

    private String latencyUrl;

    private Integer responseCode;

    /**
     * Latency error code first; a ping error code is copied in only when the latency step left
     * this empty.
     */
    private String errorCode;

    private Date startTestAt;

    private Date midTestAt;

    private Date endTestAt;

    private Long latencyRunTime;

    private Long connectionRunTime;

    /**
     * Latency error details first; ping error details fill it only when it is still empty after
     * the latency step.
     */
    private String errorInfo;

    /**
     * Ping outcome code derived from the ping error code in the full constructor; null when no
     * ping result was given.
     */
    private Integer pingResult;

    private Long pingRtt;

    private Long pingRttNanoTime;

    private Date activityDate;

    private Integer activityType;

    private Integer activityConfidence;

    private Date speedStartAt;

    private Double speedValue;

    private Long speedSize;

    private Integer speedStatus;

    private Long speedTime;

    private Integer speedParameterKey;

    private String speedErrorCode;

    private Date speedEndAt;

    private Double speedJitter;

    private Double speedRtt;

    private Double speedPacketLossRate;

    private Double speedRunTime;

    private String speedApiVer;

    private Float speedPhase;

    private Integer baseStationID;

    private Integer baseStationLatitude;

    private Integer baseStationLongitude;

    private Integer networkID;

    /**
     * Starts from configStore.getCellId() and is replaced by the cell info list value when that is
     * not MAX_VALUE; the final value is split into eNB or RNC ID and cell ID.
     */
    private Integer cid;

    /**
     * Taken from a GsmCellLocation only, otherwise MAX_VALUE, unless the cell info list supplies a
     * value.
     */
    private Integer lac;

    private Integer psc;

    private Integer radioNetworkType;

    private Integer networkType;

    private Integer dataRadioNetworkType;

    private Integer voiceRadioNetworkType;

    private Integer radioPhoneType;

    /**
     * Signal bars from 0 to 4, 99 when ConfigStore reports no usable signal strength, or MAX_VALUE
     * when there is no SignalStrength object at all.
     */
    private Integer pictBar;

    /**
     * CDMA dBm when the phone type is CDMA and the network type is NETWORK_TYPE_CDMA; EVDO dBm in
     * every other case, GSM phones included.
     */
    private Integer rssi;

    private Integer ecio;

    private Integer signalStrength;

    private Integer cdmaEcio;

    private Integer cdmaRssi;

    private Integer evdoEcio;

    private Integer evdoRssi;

    private Integer lteSignalStrength;

    private Integer lteRsrp;

    private Integer lteRsrq;

    private Integer lteRssnr;

    private Integer lteCqi;

    private String carrier;

    private String plmn;

    private Integer dataState;

    /**
     * 1 when the power manager reports the screen on, 0 when it reports off or no power manager is
     * present.
     */
    private Integer screenState;

    /**
     * SIM operator code, falling back to the cached preference value, and null when
     * StringValidator.isValidPlmn rejects the result.
     */
    private String simPlmn;

    private String simCarrier;

    private Integer simState;

    /**
     * Network country code in upper case, or null when it is empty or rejected by
     * StringValidator.isValidCountryCode.
     */
    private String networkIsoCc;

    private String simIsoCc;

    /**
     * APN from the extra info of the active network, set only when that network is of mobile type;
     * Wi-Fi or no connection leaves it null.
     */
    private String networkApn;

    private Integer networkMode;

    /**
     * 1 when the app is exempt from battery optimizations on API 23 and above, otherwise 0.
     */
    private Integer whiteListMode;

    private Integer cdmaSystemID;

    private Integer evdoSnr;

    private Integer rscp;

    private Integer asuLevel;

    private Integer signalStrengthDbm;

    private Integer lteTac;

    private Integer lteCi;

    /**
     * RSSI derived from the ASU level, set only on LTE with a usable ASU level; MAX_VALUE
     * otherwise.
     */
    private Integer lteRssi;

    private Integer ltePci;

    private Integer evdoDbm;

    private Integer evdoLevel;

    private Integer cdmaDbm;

    private Integer cdmaLevel;

    private Integer signalStrengthLevel;

    private Integer lteRsrpV2;

    private Integer lteRsrqV2;

    private Integer lteRssnrV2;

    /**
     * Copied from the parsed cell info on API 17 and above without the MAX_VALUE check the other
     * cell fields use.
     */
    private Integer arfcn;

    private String cellType;

    private String registedCellType;

    /**
     * Upper part of the CID on LTE; stays MAX_VALUE on any other network type.
     */
    private Integer enbID;

    /**
     * Upper part of the CID on non-LTE networks; stays MAX_VALUE on LTE.
     */
    private Integer rncID;

    /**
     * Built by ConfigStore.buildEcgi on LTE only, and replaced by the value from endNetworkState
     * when one is passed.
     */
    private String ecgi;

    /**
     * Lower part of the CID, or MAX_VALUE when the CID is missing, zero, small enough to hold no
     * cell part on non-LTE, or -1.
     */
    private Integer cellID;

    /**
     * Set only on UMTS-family networks with cdmaRssi in range, from cdmaEcio either directly or
     * divided by ten; MAX_VALUE otherwise.
     */
    private Integer ecno;

    private Integer dozeMode;

    /**
     * 1 when the system airplane mode setting is non-zero, else 0.
     */
    private Integer airplaneMode;

    private Integer powerSaveMode;

    /**
     * Radio network type as read by the constructor itself, copied before endNetworkState
     * overwrites radioNetworkType; the other end fields follow the same pattern.
     */
    private Integer endRadioNetworkType;

    private Integer endNetworkType;

    private Integer endLteRsrpV2;

    private Integer endLteRsrqV2;

    private Integer endDozeMode;

    private Integer endPowerSaveMode;

    private String endEcgi;

    /**
     * 1 or 0 from a hidden ServiceState field read by reflection; null when no ServiceState is
     * available or the read gives null.
     */
    private Integer usingCaFlag;

    /**
     * 1 or 0 from the hidden data-roaming-from-registration field of ServiceState, null under the
     * same conditions as usingCaFlag.
     */
    private Integer roaming;

    /**
     * Null when there is no config store or a Wi-Fi or location permission is missing; 0 when
     * Wi-Fi is not enabled or the scan list is empty.
     */
    private Integer wiFiScanCount;

    /**
     * ServiceState.getState() value, or MAX_VALUE when no config store or ServiceState exists.
     */
    private Integer serviceState;

    private Date createAt;

    private String createID;

    /**
     * Key shared by a series of records: a record created with saveUniqueKey true starts a series
     * with its own createID, and later records created with false reuse it.
     */
    private String sameLoggingKey;

    /**
     * 0.0 rather than null when no location is passed, unlike the other location fields;
     * currentLongitude behaves the same way.
     */
    private Double currentLatitude;

    private Double currentLongitude;

    private Double altitude;

    private Double accuracy;

    private Date updateAt;

    private Double course;

    private Double speed;

    /**
     * Provider type with an optional "L" prefix for labeled locations and then an "HP" or "LP"
     * prefix for high or low power mode.
     */
    private String gpsType;

    private Integer satelliteCount;

    private Integer mockLocationFlag;

    private Float bearingAccuracy;

    private Float speedAccuracy;

    private Double verticalAccuracy;

    private String timeZone;

    /**
     * Raw UTC offset of the default time zone in seconds, without daylight saving time.
     */
    private Integer timeZoneOffset;

    /**
     * One of two fixed strings chosen by AppUtils.isHighPowerMode when the record is built.
     */
    private String moduleVersion;

    private Integer dataSaverMode;

    /**
     * Opt-in version from preferences, passed through AppUtils.truncate with a limit of 10; null
     * when never stored.
     */
    private String optInVersion;

    /**
     * Built by ConfigStore.buildCgi on non-LTE networks only; stays null on LTE.
     */
    private String cgi;

    /**
     * Leaves every field null except isSend, which is false; the setters fill the rest.
     */
    public ActionLog() {
    }

    /**
     * フル情報版ログ
     *
     * @param context
     * @param configStore
     * @param pressureData
     * @param customLocation
     * @param networkTestResult
     * @param endNetworkState
     * @param activityRecognizer
     * @param speedTestResult
     * @param actionType
     * @param logType
     * @param saveUniqueKey
     */
    public ActionLog(final Context context, final ConfigStore configStore, final PressureData pressureData
            , final CustomLocation customLocation, final NetworkTestResult networkTestResult
            , final EndNetworkState endNetworkState, final ActivityRecognizer activityRecognizer
            , final SpeedTestResult speedTestResult, final int actionType
            , final int logType, final boolean saveUniqueKey) {
        // Both values come straight from the caller; logType also decides below whether traffic
        // byte deltas are measured.
        this.actionType = actionType;
        this.logType = logType;

        applicationVersion = AppUtils.getApplicationVersion(context);
        deviceType = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
        firmwareNo = AppUtils.truncate(Build.ID, 50);
        // Before Android M the field is null, since SECURITY_PATCH is read only from API 23 on.
        securityPatch = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Build.VERSION.SECURITY_PATCH : null;
        securityPatch = AppUtils.truncate(securityPatch, 20);
        sessionID = AppUtils.getSessionId(context);
        // Null when the old session ID preference was never written.
        oldSessionID = new SharedPrefs(context).getString("pref_key_lorrara_old_sessionid", null);
        mobileDataOffFlag = AppUtils.getMobileDataOffFlag(context);
        AppLog.log(context, "LOG", "mobileDataOffFlag:" + mobileDataOffFlag);
        String tmpLocaleCountryCode = Locale.getDefault().getCountry();
        // An invalid code becomes null instead of an unchecked string, so the record carries
        // either a validated code or nothing.
        if (!StringValidator.isValidLocaleCode(tmpLocaleCountryCode)) {
            tmpLocaleCountryCode = null;
        }
        localeCountryCode = tmpLocaleCountryCode;
        AppLog.log(context, "LOG", "localeCountryCode:" + localeCountryCode);
        String tmpLocaleLangCode = Locale.getDefault().getLanguage();
        if (!StringValidator.isValidLocaleCode(tmpLocaleLangCode)) {
            tmpLocaleLangCode = null;
        }
        localeLangCode = tmpLocaleLangCode;
        AppLog.log(context, "LOG", "localeLangCode:" + localeLangCode);
        // Currency comes from AppUtils while country and language above come from
        // Locale.getDefault() with validation here.
        localeCurrencyCode = AppUtils.getLocaleCurrencyCode(context);
        AppLog.log(context, "LOG", "localeCurrencyCode:" + localeCurrencyCode);
        fixedSessionID = ServerConfig.getFixedSessionId(context);
        AppLog.log(context, "LOG", "fixedSessionID:" + fixedSessionID);

        // Registering a null receiver for ACTION_BATTERY_CHANGED returns the last sticky battery
        // intent without registering anything.
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Both extras default to -1 when absent, so a missing value gives a null level instead of
        // a wrong percentage.
        if (level != -1 && scale != -1) {
            // Integer arithmetic truncates: level 45 with scale 200 gives 4500 / 200 = 22, not
            // 22.5.
            batteryLevel = level * 100 / scale;
        } else {
            batteryLevel = null;
        }
        AppLog.log(context, "LOG", "batteryLevel:" + batteryLevel);

        locationStatus = AppUtils.getLocationStatus(context);
        AppLog.log(context, "LOG", "locationStatus:" + locationStatus);
        // Traffic deltas are measured only for log types 12 and 20; other log types leave all four
        // byte fields null and do not touch the stored counters.
        if (logType == 12 || logType == 20) {
            long[] resultTrafficStats = null;
            final long totalRxBytes = TrafficStats.getTotalRxBytes();
            final long totalTxBytes = TrafficStats.getTotalTxBytes();
            // TrafficStats returns -1 when a counter is unsupported; then the block is skipped and
            // resultTrafficStats stays null.
            if (totalRxBytes != -1L && totalTxBytes != -1L) {
                final long mobileTxBytes = TrafficStats.getMobileTxBytes();
                final long mobileRxBytes = TrafficStats.getMobileRxBytes();
                if (mobileTxBytes != -1L && mobileRxBytes != -1L) {
                    // Wi-Fi bytes are estimated as total minus mobile and clamped at zero: total
                    // sent 10,000 with mobile sent 7,000 gives 3,000 for Wi-Fi.
                    long wifiTxBytes = totalTxBytes - mobileTxBytes;
                    if (wifiTxBytes < 0L) {
                        wifiTxBytes = 0L;
                    }
                    long wifiRxBytes = totalRxBytes - mobileRxBytes;
                    if (wifiRxBytes < 0L) {
                        wifiRxBytes = 0L;
                    }
                    AppLog.log(context, "Commons", "srcmobileUpload:" + mobileTxBytes);
                    AppLog.log(context, "Commons", "srcmobileDownload:" + mobileRxBytes);
                    AppLog.log(context, "Commons", "srcwifiUpload:" + wifiTxBytes);
                    AppLog.log(context, "Commons", "srcwifiDownload:" + wifiRxBytes);
                    // Counters stored by the previous logging run; the deltas below are measured
                    // against these.
                    final long lastMobileUp = new SharedPrefs(context).getLong("pref_key_traffic_mobileup");
                    final long lastMobileDown = new SharedPrefs(context).getLong("pref_key_traffic_mobiledown");
                    final long lastWifiUp = new SharedPrefs(context).getLong("pref_key_traffic_wifiup");
                    final long lastWifiDown = new SharedPrefs(context).getLong("pref_key_traffic_wifidown");
                    AppLog.log(context, "Commons", "lastmobileUpload:" + lastMobileUp);
                    AppLog.log(context, "Commons", "lastmobileDownload:" + lastMobileDown);
                    AppLog.log(context, "Commons", "lastwifiUpload:" + lastWifiUp);
                    AppLog.log(context, "Commons", "lastwifiDownload:" + lastWifiDown);
                    // 前回値との差分（カウンタが戻った場合は今回値をそのまま使う）
                    long mobileDown = mobileRxBytes - lastMobileDown;
                    // A negative difference falls back to the current counter: last stored 5,000
                    // and current 1,200 gives -3,800, so 1,200 is used.
                    if (mobileDown < 0L) {
                        mobileDown = mobileRxBytes;
                    }
                    long mobileUp = mobileTxBytes - lastMobileUp;
                    if (mobileUp < 0L) {
                        mobileUp = mobileTxBytes;
                    }
                    long wifiDown = wifiRxBytes - lastWifiDown;
                    if (wifiDown < 0L) {
                        wifiDown = wifiRxBytes;
                    }
                    long wifiUp = wifiTxBytes - lastWifiUp;
                    if (wifiUp < 0L) {
                        wifiUp = wifiTxBytes;
                    }
                    // The raw current counters are stored only after the previous values were
                    // read, so the next record's deltas start from this point.
                    ServerConfig.setLastMobileUpBytes(context, mobileTxBytes);
                    ServerConfig.setLastMobileDownBytes(context, mobileRxBytes);
                    ServerConfig.setLastWifiUpBytes(context, wifiTxBytes);
                    ServerConfig.setLastWifiDownBytes(context, wifiRxBytes);
                    // Fixed order mobile down, mobile up, Wi-Fi down, Wi-Fi up; the indexes read
                    // below depend on it.
                    resultTrafficStats = new long[]{mobileDown, mobileUp, wifiDown, wifiUp};
                }
            }
            // When the counters were unsupported the array is null and the four byte fields stay
            // null.
            if (resultTrafficStats != null && resultTrafficStats.length == 4) {
                mobileDownBytes = resultTrafficStats[0];
                mobileUpBytes = resultTrafficStats[1];
                wifiDownBytes = resultTrafficStats[2];
                wifiUpBytes = resultTrafficStats[3];
                AppLog.log(context, "LOG", "mobileDownBytes:" + resultTrafficStats[0]);
                AppLog.log(context, "LOG", "mobileUpBytes:" + resultTrafficStats[1]);
                AppLog.log(context, "LOG", "wifiDownBytes:" + resultTrafficStats[2]);
                AppLog.log(context, "LOG", "wifiUpBytes:" + resultTrafficStats[3]);
            }
        }

        // Pressure is optional; without data the three pressure fields stay null.
        if(pressureData != null) {
            pressureValue = pressureData.value;
            AppLog.log(context, "LOG", "pressureValue:" + pressureValue);
            pressureAccuracy = pressureData.accuracy;
            AppLog.log(context, "LOG", "pressureAccuracy:" + pressureAccuracy);
            pressureDateAt = pressureData.date;
            AppLog.log(context, "LOG", "pressureDate:" + pressureDateAt);
        }

        // networkTestResult is dereferenced directly, so callers of this constructor must always
        // pass a non-null result.
        if (networkTestResult.latency != null) {
            latencyTime = networkTestResult.latency.time;
            latencyUrl = networkTestResult.latency.url;
            responseCode = networkTestResult.latency.responseCode;
            errorCode = networkTestResult.latency.errorCode;
            startTestAt = networkTestResult.latency.startAt;
            midTestAt = networkTestResult.latency.midAt;
            endTestAt = networkTestResult.latency.endAt;
            latencyRunTime = networkTestResult.latency.runTime;
            AppLog.log(context, "LOG", "latencyRunTime:" + latencyRunTime);

            connectionRunTime = networkTestResult.latency.connectionRunTime;
            AppLog.log(context, "LOG", "connectionRunTime:" + connectionRunTime);
            errorInfo = networkTestResult.latency.errorInfo;
            AppLog.log(context, "LOG", "errorInfo:" + errorInfo);
        }

        // Ping values are applied after latency values so that a latency error, when present, wins
        // over a ping error.
        if (networkTestResult.ping != null) {
            if (networkTestResult.ping.getErrorInfo() != null) {
                if (TextUtils.isEmpty(errorInfo)) {
                    errorInfo = networkTestResult.ping.getErrorInfo();
                }
                AppLog.log(context, "LOG", "pingErrorInfo:" + networkTestResult.ping.getErrorInfo());
            }

            if (networkTestResult.ping.errorCode != null) {
                if (TextUtils.isEmpty(errorCode)) {
                    errorCode = networkTestResult.ping.errorCode;
                }
                AppLog.log(context, "LOG", "pingErrorCode:" + networkTestResult.ping.errorCode);
            }

            // Error "-3002" maps to 11, "-3001" to 12, "-3999" to 100, and any other code, empty
            // or missing, to 8; an absent ping result leaves pingResult null.
            if (!TextUtils.isEmpty(networkTestResult.ping.errorCode)) {
                if (networkTestResult.ping.errorCode.equals("-3002")) {
                    pingResult = 11;
                } else if (networkTestResult.ping.errorCode.equals("-3001")) {
                    pingResult = 12;
                } else if (networkTestResult.ping.errorCode.equals("-3999")) {
                    pingResult = 100;
                } else {
                    pingResult = 8;
                }
            } else {
                pingResult = 8;
            }
            AppLog.log(context, "LOG", "pingResult:" + pingResult);
            // A negative nanoTime leaves pingRtt and pingRttNanoTime null, so an unmeasured round
            // trip is not stored as a number.
            if (networkTestResult.ping.nanoTime >= 0) {
                pingRtt = networkTestResult.ping.rtt;
                pingRttNanoTime = networkTestResult.ping.nanoTime;
                AppLog.log(context, "LOG", "pingRttNanoTime:" + pingRttNanoTime);
                AppLog.log(context, "LOG", "pingRtt:" + pingRtt);
            }
        }

        // Without an ActivityRecognizer the three activity fields stay null.
        if (activityRecognizer != null) {
            activityDate = activityRecognizer.date;
            activityType = activityRecognizer.type;
            activityConfidence = activityRecognizer.confidence;
            AppLog.log(context, "LOG", "activityType:" + activityType);
        } else {
            AppLog.log(context, "LOG", "lifeLogResolver = null");
        }
        // Speed test values are copied as-is; without a result every speed field stays null.
        if (speedTestResult != null) {
            speedStartAt = speedTestResult.startAt;
            speedValue = speedTestResult.value;
            speedSize = speedTestResult.size;
            speedStatus = speedTestResult.status;
            speedTime = speedTestResult.time;
            speedParameterKey = speedTestResult.parameterKey;
            speedErrorCode = speedTestResult.errorCode;
            speedEndAt = speedTestResult.endAt;
            speedJitter = speedTestResult.jitter;
            speedRtt = speedTestResult.rtt;
            speedPacketLossRate = speedTestResult.packetLossRate;
            speedRunTime = speedTestResult.runTime;
            speedApiVer = speedTestResult.apiVer;
            speedPhase = speedTestResult.phase;
            AppLog.log(context, "LOG", "speedParameterKey:" + speedParameterKey);
            AppLog.log(context, "LOG", "speedErrorCode:" + speedErrorCode);
            AppLog.log(context, "LOG", "speedValue:" + speedValue);
            AppLog.log(context, "LOG", "speedStatus:" + speedStatus);
            AppLog.log(context, "LOG", "speedSize:" + speedSize);
            AppLog.log(context, "LOG", "speedJitter:" + speedJitter);
            AppLog.log(context, "LOG", "speedRtt:" + speedRtt);
            AppLog.log(context, "LOG", "speedPacketLossRate:" + speedPacketLossRate);
            AppLog.log(context, "LOG", "speedRunTime:" + speedRunTime);
            AppLog.log(context, "LOG", "speedTime:" + speedTime);
            AppLog.log(context, "LOG", "speedApiVer:" + speedApiVer);
            AppLog.log(context, "LOG", "speedPhase:" + speedPhase);
        }
        // The whole radio section depends on configStore; when it is null every radio and cell
        // field stays null.
        if(configStore != null) {
            // Base station values come only from a CdmaCellLocation; a null or GSM location gives
            // MAX_VALUE, and any other location type is cast to CdmaCellLocation.
            baseStationID = (configStore.cellLocation == null || configStore.cellLocation instanceof GsmCellLocation) ? Integer.MAX_VALUE : ((CdmaCellLocation) configStore.cellLocation).getBaseStationId();
            baseStationLatitude = (configStore.cellLocation == null || configStore.cellLocation instanceof GsmCellLocation) ? Integer.MAX_VALUE : ((CdmaCellLocation) configStore.cellLocation).getBaseStationLatitude();
            baseStationLongitude = (configStore.cellLocation == null || configStore.cellLocation instanceof GsmCellLocation) ? Integer.MAX_VALUE : ((CdmaCellLocation) configStore.cellLocation).getBaseStationLongitude();
            networkID = configStore.getNetworkId();
            cid = configStore.getCellId();
            // LAC is read only from a GsmCellLocation; any other type gives MAX_VALUE until the
            // cell info list supplies one.
            lac = configStore.cellLocation instanceof GsmCellLocation ? ((GsmCellLocation)configStore.cellLocation).getLac() : Integer.MAX_VALUE;
            psc = configStore.getPsc();
            // The raw TelephonyManager type is kept and ConfigStore.toNetworkType maps it to the
            // app's own network type code.
            radioNetworkType = configStore.telephonyManager.getNetworkType();
            networkType = configStore.toNetworkType(radioNetworkType);
            dataRadioNetworkType = Integer.MAX_VALUE;
            // Data and voice network types are read only with READ_PHONE_STATE on API 24 and
            // above; otherwise they stay MAX_VALUE.
            if (AppUtils.hasPermission(configStore.context, Manifest.permission.READ_PHONE_STATE)) {
                dataRadioNetworkType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? configStore.telephonyManager.getDataNetworkType() : Integer.MAX_VALUE;
            }
            AppLog.log(context, "LOG", "dataRadioNetworkType:" + dataRadioNetworkType);
            voiceRadioNetworkType = Integer.MAX_VALUE;
            if (AppUtils.hasPermission(configStore.context, Manifest.permission.READ_PHONE_STATE)) {
                voiceRadioNetworkType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? configStore.telephonyManager.getVoiceNetworkType() : Integer.MAX_VALUE;
            }
            AppLog.log(context, "LOG", "voiceRadioNetworkType:" + voiceRadioNetworkType);
            radioPhoneType = configStore.telephonyManager.getPhoneType();
            // MAX_VALUE without a SignalStrength object, 99 when ConfigStore says no signal is
            // reported, otherwise the level from ConfigStore.getSignalLevel.
            pictBar = configStore.signalStrength == null ? Integer.MAX_VALUE : !configStore.hasSignalStrength() ? 99 : configStore.getSignalLevel();
            // If a SignalStrength exists but the level is still MAX_VALUE, bars are computed here
            // from the raw values.
            if(configStore.signalStrength != null && pictBar == Integer.MAX_VALUE) {
                if (!configStore.isCdma()) {
                    // GSM ASU mapping: 99 stays 99, up to 2 gives 0, 3 to 4 gives 1, 5 to 7 gives
                    // 2, 8 to 11 gives 3, 12 and above gives 4; ASU 9 gives 3.
                    int asu = configStore.signalStrength.getGsmSignalStrength();
                    if (asu == 99) {
                        pictBar = 99;
                    } else if (asu <= 2) {
                        pictBar = 0;
                    } else if (asu >= 12) {
                        pictBar = 4;
                    } else if (asu >= 8) {
                        pictBar = 3;

                    } else if (asu >= 5) {
                        pictBar = 2;
                    } else {
                        pictBar = 1;
                    }
                } else {
                    // The EVDO branch is used only when a ServiceState exists and
                    // ConfigStore.getNetworkType() returns 7, 8 or 12; otherwise the CDMA branch
                    // is used.
                    boolean is3G = false;
                    if(configStore.serviceState != null) {
                        is3G = (configStore.getNetworkType() == 7 || configStore.getNetworkType() == 8 || configStore.getNetworkType() == 12);
                    }
                    if (is3G) {
                        int cdmaDbm = configStore.signalStrength.getEvdoDbm();
                        int cdmaEcio = configStore.signalStrength.getEvdoSnr();
                        int levelDbm;
                        int levelEcio;
                        // EVDO dBm thresholds are -65, -75, -90 and -105; SNR thresholds are 7, 5,
                        // 3 and above 0.
                        if (cdmaDbm >= -65) {
                            levelDbm = 4;
                        } else if (cdmaDbm >= -75) {
                            levelDbm = 3;
                        } else if (cdmaDbm >= -90) {
                            levelDbm = 2;
                        } else if (cdmaDbm >= -105) {
                            levelDbm = 1;
                        } else {
                            levelDbm = 0;
                        }
                        if (cdmaEcio >= 7) {
                            levelEcio = 4;
                        } else if (cdmaEcio >= 5) {
                            levelEcio = 3;
                        } else if (cdmaEcio >= 3) {
                            levelEcio = 2;
                        } else if (cdmaEcio > 0) {
                            levelEcio = 1;
                        } else {
                            levelEcio = 0;
                        }
                        // The weaker of the two levels wins: -80 dBm gives level 2 and SNR 6 gives
                        // level 3, so pictBar is 2.
                        pictBar = (levelDbm < levelEcio) ? levelDbm : levelEcio;
                    } else {
                        int cdmaDbm = configStore.signalStrength.getCdmaDbm();
                        int cdmaEcio = configStore.signalStrength.getCdmaEcio();
                        int levelDbm;
                        int levelEcio;
                        // CDMA dBm thresholds are -75, -85, -95 and -100; Ec/Io thresholds, in
                        // tenths of a dB, are -90, -110, -130 and -150.
                        if (cdmaDbm >= -75) {
                            levelDbm = 4;
                        } else if (cdmaDbm >= -85) {
                            levelDbm = 3;
                        } else if (cdmaDbm >= -95) {
                            levelDbm = 2;
                        } else if (cdmaDbm >= -100) {
                            levelDbm = 1;
                        } else {
                            levelDbm = 0;
                        }
                        if (cdmaEcio >= -90) {
                            levelEcio = 4;
                        } else if (cdmaEcio >= -110) {
                            levelEcio = 3;
                        } else if (cdmaEcio >= -130) {
                            levelEcio = 2;
                        } else if (cdmaEcio >= -150) {
                            levelEcio = 1;
                        } else {
                            levelEcio = 0;
                        }
                        // Again the smaller level is used: -90 dBm gives 2 and Ec/Io -100 gives 3,
                        // so pictBar is 2.
                        pictBar = (levelDbm < levelEcio) ? levelDbm : levelEcio;
                    }
                }
            }

            rssi = configStore.signalStrength == null ? Integer.MAX_VALUE : configStore.telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA && configStore.telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_CDMA ? configStore.signalStrength.getCdmaDbm() : configStore.signalStrength.getEvdoDbm();
            // The same phone and network type test as for rssi picks CDMA or EVDO Ec/Io.
            ecio = configStore.signalStrength == null ? Integer.MAX_VALUE : configStore.telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA && configStore.telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_CDMA ? configStore.signalStrength.getCdmaEcio() : configStore.signalStrength.getEvdoEcio();
            // The raw values below are read from SignalStrength whatever the phone type; they are
            // MAX_VALUE only when no SignalStrength exists.
            signalStrength = configStore.signalStrength == null ? Integer.MAX_VALUE : configStore.signalStrength.getGsmSignalStrength();
            cdmaEcio = configStore.signalStrength == null ? Integer.MAX_VALUE : configStore.signalStrength.getCdmaEcio();
            cdmaRssi = configStore.signalStrength == null ? Integer.MAX_VALUE : configStore.signalStrength.getCdmaDbm();
            evdoEcio = configStore.signalStrength == null ? Integer.MAX_VALUE : configStore.signalStrength.getEvdoEcio();
            evdoRssi = configStore.signalStrength == null ? Integer.MAX_VALUE : configStore.signalStrength.getEvdoDbm();
            // The LTE values come from ConfigStore's signal extras bundle; Bundle.getInt gives 0
            // for a missing key, so a present bundle without the key yields 0 rather than
            // MAX_VALUE.
            lteSignalStrength = Integer.MAX_VALUE;
            if (configStore.signalStrength != null) {
                Bundle extras = configStore.getSignalExtras();
                if (extras != null) {
                    lteSignalStrength = extras.getInt("LteSignalStrength");
                }
            }
            lteRsrp = Integer.MAX_VALUE;
            if (configStore.signalStrength != null) {
                Bundle extras = configStore.getSignalExtras();
                if (extras != null) {
                    lteRsrp = extras.getInt("LteRsrp");
                }
            }
            lteRsrq = Integer.MAX_VALUE;
            if (configStore.signalStrength != null) {
                Bundle extras = configStore.getSignalExtras();
                if (extras != null) {
                    lteRsrq = extras.getInt("LteRsrq");
                }
            }
            lteRssnr = Integer.MAX_VALUE;
            if (configStore.signalStrength != null) {
                Bundle extras = configStore.getSignalExtras();
                if (extras != null) {
                    lteRssnr = extras.getInt("LteRssnr");
                }
            }
            AppLog.log(context, "LOG", "lteRssnr:" + lteRssnr);
            lteCqi = Integer.MAX_VALUE;
            if (configStore.signalStrength != null) {
                Bundle extras = configStore.getSignalExtras();
                if (extras != null) {
                    lteCqi = extras.getInt("LteCqi");
                }
            }
            // An empty operator name falls back to the name cached in the SignalStrengthResolver
            // preferences; that cache is only read here, not written.
            carrier = configStore.telephonyManager.getNetworkOperatorName();
            if (TextUtils.isEmpty(carrier)) {

                carrier = configStore.context.getSharedPreferences("SignalStrengthResolver", Context.MODE_PRIVATE).getString("CarrierName", "");
            }
            plmn = configStore.getPlmn();
            dataState = configStore.telephonyManager == null ? Integer.MAX_VALUE : configStore.telephonyManager.getDataState();
            // Any missing power manager counts as screen off.
            screenState = configStore.powerManager != null && configStore.powerManager.isScreenOn() ? 1 : 0;
            String tmpSimPlmn = configStore.telephonyManager.getSimOperator();
            // An empty SIM operator code is replaced by the cached one; a non-empty code refreshes
            // the cache, so the fallback holds the last code seen.
            if (TextUtils.isEmpty(tmpSimPlmn)) {
                tmpSimPlmn = configStore.context.getSharedPreferences("SignalStrengthResolver", Context.MODE_PRIVATE).getString("PLMNSIM", "");
            } else if (tmpSimPlmn != null) {
                SharedPreferences local_prefs = configStore.context.getSharedPreferences("SignalStrengthResolver", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = local_prefs.edit();
                prefsEditor.putString("PLMNSIM", tmpSimPlmn);
                // commit writes the preference synchronously before construction goes on.
                prefsEditor.commit();
            }
            // Validation runs after the cache step, so a cached value that fails the check also
            // ends up null.
            if (!StringValidator.isValidPlmn(tmpSimPlmn)) {
                tmpSimPlmn = null;
            }
            simPlmn = tmpSimPlmn;
            String tmpSimCarrier = configStore.telephonyManager.getSimOperatorName();
            // SIM carrier name uses the same read-or-refresh cache under its own key, but no
            // validation follows.
            if (TextUtils.isEmpty(tmpSimCarrier)) {
                tmpSimCarrier = configStore.context.getSharedPreferences("SignalStrengthResolver", Context.MODE_PRIVATE).getString("CarrierNameSIM", "");
            } else if (tmpSimCarrier != null) {
                SharedPreferences local_prefs = configStore.context.getSharedPreferences("SignalStrengthResolver", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = local_prefs.edit();
                prefsEditor.putString("CarrierNameSIM", tmpSimCarrier);
                prefsEditor.commit();
            }
            simCarrier = tmpSimCarrier;
            simState = configStore.telephonyManager.getSimState();
            String tmpNetworkIsoCc = configStore.telephonyManager.getNetworkCountryIso();
            if (TextUtils.isEmpty(tmpNetworkIsoCc) || !StringValidator.isValidCountryCode(tmpNetworkIsoCc)) {
                tmpNetworkIsoCc = null;
            } else {
                // Locale.US keeps the upper-casing free of device locale rules: "jp" becomes "JP".
                tmpNetworkIsoCc = tmpNetworkIsoCc.toUpperCase(Locale.US);
            }
            networkIsoCc = tmpNetworkIsoCc;
            String tmpSimIsoCc = configStore.telephonyManager.getSimCountryIso();
            if (TextUtils.isEmpty(tmpSimIsoCc) || !StringValidator.isValidCountryCode(tmpSimIsoCc)) {
                tmpSimIsoCc = null;
            } else {
                tmpSimIsoCc = tmpSimIsoCc.toUpperCase(Locale.US);
            }
            simIsoCc = tmpSimIsoCc;
            String tmpNetworkApn = null;
            // Only a mobile active network gives an APN; its extra info goes through
            // AppUtils.truncate with a limit of 30.
            final ConnectivityManager connectivityManager = (ConnectivityManager) configStore.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
            if (ni != null && ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                String extraInfo = ni.getExtraInfo();
                if (!TextUtils.isEmpty(extraInfo)) {
                    tmpNetworkApn = AppUtils.truncate(extraInfo, 30);
                }
            }
            networkApn = tmpNetworkApn;
            AppLog.log(context, "LOG", "networkApn:" + networkApn);
            networkMode = configStore.getNetworkMode();
            AppLog.log(context, "LOG", "networkMode:" + networkMode);

            int tmpWhiteListMode = 0;
            // Before API 23 or without a power manager the mode stays 0.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(configStore.powerManager != null) {
                    String packageName = configStore.context.getPackageName();
                    boolean isIgnoringOptimizations = configStore.powerManager.isIgnoringBatteryOptimizations(packageName);
                    if(isIgnoringOptimizations) {
                        tmpWhiteListMode = 1;
                    }
                }
            }
            whiteListMode = tmpWhiteListMode;
            AppLog.log(context, "LOG", "whiteListMode:" + whiteListMode);
            // The CDMA system ID follows the same CdmaCellLocation rule as the base station fields
            // and may be replaced by the cell info list below.
            cdmaSystemID = configStore.cellLocation == null || configStore.cellLocation instanceof GsmCellLocation ? Integer.MAX_VALUE : ((CdmaCellLocation)configStore.cellLocation).getSystemId();
            evdoSnr = configStore.signalStrength == null ? Integer.MAX_VALUE : configStore.signalStrength.getEvdoSnr();
            // This first RSCP uses the GSM signal strength; on API 17 and above it is computed
            // again from the ASU level when one is available.
            rscp = ConfigStore.calculateRscp(radioNetworkType, signalStrength, cdmaRssi);
            // Fields filled only from the cell info list start at MAX_VALUE so they keep the
            // not-available marker on older releases or when no value is found.
            asuLevel = Integer.MAX_VALUE;
            signalStrengthDbm = Integer.MAX_VALUE;
            lteTac = Integer.MAX_VALUE;
            lteCi = Integer.MAX_VALUE;
            lteRssi = Integer.MAX_VALUE;
            ltePci = Integer.MAX_VALUE;
            evdoDbm = Integer.MAX_VALUE;
            evdoLevel = Integer.MAX_VALUE;
            cdmaDbm = Integer.MAX_VALUE;
            cdmaLevel = Integer.MAX_VALUE;
            signalStrengthLevel = Integer.MAX_VALUE;
            lteRsrpV2 = Integer.MAX_VALUE;
            lteRsrqV2 = Integer.MAX_VALUE;
            lteRssnrV2 = Integer.MAX_VALUE;
            arfcn = Integer.MAX_VALUE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // cellType is assigned inside the argument list, so it holds
                // ConfigStore.getCellTypeName() even though its value is also passed on;
                // parseCellInfo returns a CellInfo at index 0 and a SignalInfo at index 1.
                Object[] objects = ConfigStore.parseCellInfo(configStore.getCellInfoList(), cellType = configStore.getCellTypeName());
                final CellInfo cellInfo = (CellInfo)objects[0];
                final SignalInfo signalInfo = (SignalInfo)objects[1];
                registedCellType = AppUtils.truncate(cellInfo.registeredType, 10);
                AppLog.log(context, "LOG", "registedCellType:" + registedCellType);

                // Each value from the cell info list replaces the earlier one only when it is not
                // MAX_VALUE, so list values win over CellLocation values whenever they exist.
                if(cellInfo.cid != Integer.MAX_VALUE) {
                    cid = cellInfo.cid;
                }
                if(cellInfo.lac != Integer.MAX_VALUE) {
                    lac = cellInfo.lac;
                }
                if(cellInfo.psc != Integer.MAX_VALUE) {
                    psc = cellInfo.psc;
                }
                if(cellInfo.lteTac != Integer.MAX_VALUE) {
                    lteTac = cellInfo.lteTac;
                }
                if(cellInfo.lteCi != Integer.MAX_VALUE) {
                    lteCi = cellInfo.lteCi;
                }
                if(cellInfo.ltePci != Integer.MAX_VALUE) {
                    ltePci = cellInfo.ltePci;
                }
                if(cellInfo.cdmaSystemId != Integer.MAX_VALUE) {
                    cdmaSystemID = cellInfo.cdmaSystemId;
                }
                if(cellInfo.getBaseStationId() != Integer.MAX_VALUE) {
                    baseStationID = cellInfo.getBaseStationId();
                }
                if(cellInfo.getBaseStationLatitude() != Integer.MAX_VALUE) {
                    baseStationLatitude = cellInfo.getBaseStationLatitude();
                }
                if(cellInfo.getBaseStationLongitude() != Integer.MAX_VALUE) {
                    baseStationLongitude = cellInfo.getBaseStationLongitude();
                }
                // ASU 99 or MAX_VALUE counts as not reported for the LTE RSSI below.
                if(signalInfo.getAsuLevel() != Integer.MAX_VALUE) {
                    asuLevel = signalInfo.getAsuLevel();
                    final int networkType = radioNetworkType;
                    // This local shadows the field on purpose, keeping the value just assigned for
                    // the checks that follow.
                    final int asuLevel = this.asuLevel;
                    if (networkType == TelephonyManager.NETWORK_TYPE_LTE && asuLevel != 99 && asuLevel != Integer.MAX_VALUE) {
                        // A non-negative ASU gives ASU minus 94 and a negative one is negated
                        // first: ASU 30 gives -64 and ASU -30 also gives -64.
                        lteRssi = asuLevel >= 0 ? (asuLevel - 94) : -asuLevel - 94;
                    } else {
                        lteRssi = Integer.MAX_VALUE;
                    }
                    // RSCP is recomputed from the ASU level, replacing the value built from the
                    // GSM signal strength above.
                    rscp = ConfigStore.calculateRscp(radioNetworkType, asuLevel, cdmaRssi);
                }
                if(signalInfo.getSignalStrengthLevel() != Integer.MAX_VALUE) {
                    signalStrengthLevel = signalInfo.getSignalStrengthLevel();
                }
                if(signalInfo.getSignalStrengthDbm() != Integer.MAX_VALUE) {
                    signalStrengthDbm = signalInfo.getSignalStrengthDbm();
                }
                if(signalInfo.getEvdoDbm() != Integer.MAX_VALUE) {
                    evdoDbm = signalInfo.getEvdoDbm();
                }
                if(signalInfo.getEvdoLevel() != Integer.MAX_VALUE) {
                    evdoLevel = signalInfo.getEvdoLevel();
                }
                // For EVDO SNR both MAX_VALUE and -1 count as missing, so the SignalStrength value
                // is kept in either case.
                if(signalInfo.getEvdoSnr() != Integer.MAX_VALUE && signalInfo.getEvdoSnr() != -1) {
                    evdoSnr = signalInfo.getEvdoSnr();
                }
                if(signalInfo.getCdmaLevel() != Integer.MAX_VALUE) {
                    cdmaLevel = signalInfo.getCdmaLevel();
                }
                if(signalInfo.getCdmaDbm() != Integer.MAX_VALUE) {
                    cdmaDbm = signalInfo.getCdmaDbm();
                }
                if(signalInfo.getLteRsrpV2() != Integer.MAX_VALUE) {
                    lteRsrpV2 = signalInfo.getLteRsrpV2();
                }
                if(signalInfo.getLteRsrqV2() != Integer.MAX_VALUE) {
                    lteRsrqV2 = signalInfo.getLteRsrqV2();
                }
                if(signalInfo.getLteRssnrV2() != Integer.MAX_VALUE) {
                    lteRssnrV2 = signalInfo.getLteRssnrV2();
                    AppLog.log(context, "LOG", "lteRssnrV2:" + lteRssnrV2);
                }
                // Unlike the fields above, arfcn takes the parsed value as it is, even when that
                // is MAX_VALUE.
                arfcn = cellInfo.arfcn;
                AppLog.log(context, "LOG", "arfcn:" + arfcn);
            }
            // CID を上位（eNB ID / RNC ID）と下位（セル ID）に分割する
            final int tempCid = cid;
            final int tempNetworkType = radioNetworkType;
            int[] tempCidData = {Integer.MAX_VALUE, Integer.MAX_VALUE};
            // Worked values: on LTE, CID 74565 (0x12345) gives upper 291 (0x123) and cell 69
            // (0x45); on other networks CID 1706796 (0x1A0B2C) gives 26 and 2860, CID 500 gives
            // 500 with no cell part, and CID 0, -1 or MAX_VALUE gives MAX_VALUE for both.
            if (tempCid != Integer.MAX_VALUE && tempCid != -1) {
                if (tempNetworkType == TelephonyManager.NETWORK_TYPE_LTE) {
                    tempCidData[0] = tempCid >> 8;
                    tempCidData[1] = tempCid & 0xFF;
                } else {
                    if (tempCid > 65535) {
                        tempCidData[0] = tempCid >> 16;
                        tempCidData[1] = tempCid & 0xFFFF;
                    } else if (tempCid != 0) {
                        tempCidData[0] = tempCid;
                        tempCidData[1] = Integer.MAX_VALUE;
                    }
                }
            }
            enbID = Integer.MAX_VALUE;
            this.rncID = Integer.MAX_VALUE;
            // On LTE only enbID and ecgi are set; otherwise only rncID and cgi, so the other pair
            // keeps MAX_VALUE or null.
            if (radioNetworkType == TelephonyManager.NETWORK_TYPE_LTE) {
                enbID = tempCidData[0];
                ecgi = ConfigStore.buildEcgi(radioNetworkType, cid, plmn);
            } else {
                rncID = tempCidData[0];
                cgi = ConfigStore.buildCgi(radioNetworkType, cid, plmn, lac);
            }
            // cellID is shared by both branches and holds the lower part of the CID.
            cellID = tempCidData[1];
            int tempRadioNetworkType = radioNetworkType;
            int tempRssi = cdmaRssi;
            int tempEcio = cdmaEcio;
            int tempEcno = Integer.MAX_VALUE;
            // Ec/No is derived only on UMTS-family networks and only when cdmaRssi lies in (-120,
            // -32]; cdmaRssi and cdmaEcio are the raw CDMA readings taken above.
            if((tempRadioNetworkType == TelephonyManager.NETWORK_TYPE_HSDPA || tempRadioNetworkType == TelephonyManager.NETWORK_TYPE_HSUPA || tempRadioNetworkType == TelephonyManager.NETWORK_TYPE_HSPA || tempRadioNetworkType == TelephonyManager.NETWORK_TYPE_UMTS || tempRadioNetworkType == TelephonyManager.NETWORK_TYPE_HSPAP) && tempRssi > -120 && tempRssi <= -32) {
                // Values in [-20, -1) are taken as-is, and values in (-200, -20) are treated as
                // tenths and divided with integer rounding toward zero: -125 gives -12.
                if(tempEcio >= -20 && tempEcio < -1) {
                    tempEcno = tempEcio;
                } else if(tempEcio > -200 && tempEcio < -20) {
                    tempEcno = (tempEcio / 10);
                }
            }
            ecno = tempEcno;

            dozeMode = configStore.getDozeMode();
            AppLog.log(context, "LOG", "dozeMode:" + dozeMode);

            int tmpAirplaneMode = 0;
            // Before API 17 the airplane flag is read from Settings.System, from API 17 on from
            // Settings.Global, both with the AIRPLANE_MODE_ON key; an unset value counts as off.
            boolean isAirplaneModeOn = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ?
                    Settings.System.getInt(configStore.context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0 :
                    Settings.Global.getInt(configStore.context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
            if (isAirplaneModeOn) {
                tmpAirplaneMode = 1;
            }
            airplaneMode = tmpAirplaneMode;
            powerSaveMode = configStore.getPowerSaveMode();

            // The end fields keep the values this constructor measured, taken before the block
            // below overwrites the main fields with endNetworkState values.
            endRadioNetworkType = radioNetworkType;
            endNetworkType = networkType;
            endLteRsrpV2 = lteRsrpV2;
            endLteRsrqV2 = lteRsrqV2;
            endDozeMode = dozeMode;
            endPowerSaveMode = powerSaveMode;
            endEcgi = ecgi;
            AppLog.log(context, "LOG", "endEcgi:" + endEcgi);

            // With an end network state, radioNetworkType, networkType, the V2 LTE values, doze,
            // power save and ECGI show that state, while the end fields keep this constructor's
            // reading; without it both sets hold the same values.
            if(endNetworkState != null) {
                radioNetworkType = endNetworkState.radioNetworkType;
                networkType = endNetworkState.networkType;
                lteRsrpV2 = endNetworkState.lteRsrpV2;
                AppLog.log(context, "LOG", "lteRsrpV2:" + lteRsrpV2);
                lteRsrqV2 = endNetworkState.lteRsrqV2;
                AppLog.log(context, "LOG", "lteRsrqV2:" + lteRsrqV2);
                dozeMode = endNetworkState.dozeMode;
                AppLog.log(context, "LOG", "dozeMode:" + dozeMode);
                powerSaveMode = endNetworkState.powerSaveMode;
                AppLog.log(context, "LOG", "powerSaveMode:" + powerSaveMode);
                ecgi = endNetworkState.ecgi;
                AppLog.log(context, "LOG", "ecgi:" + ecgi);
            }
            Boolean isUsingCarrierAggregation = null;
            // A missing ServiceState is fetched once and stored back into
            // configStore.serviceState, so the roaming step, the service state field and other
            // users of configStore see the fetched object.
            if (configStore.serviceState == null) {
                //作成してみる
                configStore.serviceState = configStore.fetchServiceState();
                if (configStore.serviceState == null) {
                    //現状維持
                    isUsingCarrierAggregation = null;
                } else {
                    // The flag is a hidden ServiceState field read through ReflectionUtil and cast
                    // to Boolean.
                    isUsingCarrierAggregation = (Boolean) ReflectionUtil.getFieldValue(ServiceState.class, "mIsUsingCarrierAggregation", configStore.serviceState);
                }
            } else {
                isUsingCarrierAggregation = (Boolean) ReflectionUtil.getFieldValue(ServiceState.class, "mIsUsingCarrierAggregation", configStore.serviceState);
            }
            // A null result leaves usingCaFlag null instead of forcing 0.
            if (isUsingCarrierAggregation != null) {
                usingCaFlag = isUsingCarrierAggregation ? 1 : 0;
            }
            Boolean isDataRoamingFromRegistration = null;
            // This fetch runs only if the carrier aggregation step could not get a ServiceState;
            // the roaming value is read by reflection in the same way.
            if (configStore.serviceState == null) {
                //作成してみる
                configStore.serviceState = configStore.fetchServiceState();
                if (configStore.serviceState == null) {
                    isDataRoamingFromRegistration = null;
                    //現状維持
                } else {
                    isDataRoamingFromRegistration = (Boolean) ReflectionUtil.getFieldValue(ServiceState.class, "mIsDataRoamingFromRegistration", configStore.serviceState);
                }
            } else {
                isDataRoamingFromRegistration = (Boolean) ReflectionUtil.getFieldValue(ServiceState.class, "mIsDataRoamingFromRegistration", configStore.serviceState);
            }
            // As with the CA flag, null keeps roaming unset.
            if (isDataRoamingFromRegistration != null) {
                roaming = isDataRoamingFromRegistration ? 1 : 0;
            }
        }
        // The Wi-Fi scan count is set only when a config store is given and both the Wi-Fi
        // state and coarse location permissions are held. Otherwise wiFiScanCount stays null
        // instead of 0.
        int scanCount = 0;
        // Permissions are checked against the passed context, while the Wi-Fi manager comes from
        // configStore.
        if (configStore != null && AppUtils.hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE)
                && AppUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // Only WIFI_STATE_ENABLED counts; enabling, disabling or unknown states keep the count
            // at 0.
            final int wifiState = configStore.wifiManager.getWifiState();
            if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                final List<ScanResult> scanResults = configStore.wifiManager.getScanResults();
                if (scanResults != null && scanResults.size() > 0) {
                    // Every scan result entry is counted, so several entries for the same network
                    // are each counted.
                    scanCount = scanResults.size();
                }
            }
            wiFiScanCount = scanCount;
        }

        // A missing config store or ServiceState gives Integer.MAX_VALUE, the same
        // "not available" value used for the radio fields.
        if(configStore != null && configStore.serviceState != null) {
            // The ServiceState read here may be the one fetched by the carrier aggregation or
            // roaming step above.
            serviceState = configStore.serviceState.getState();
        } else {
            serviceState = Integer.MAX_VALUE;
        }

        createAt = new Date();
        // A random UUID gives each record a distinct ID.
        createID = UUID.randomUUID().toString();
        // A series of records must start with saveUniqueKey true, which stores this createID;
        // records built with false reuse the last stored key, or null when none was ever stored.
        if (saveUniqueKey) {
            sameLoggingKey = createID;
            final SharedPrefs store = new SharedPrefs(context);
            store.putString("pref_key_log_last_unique_key", createID);
        } else {
            final SharedPrefs store = new SharedPrefs(context);
            sameLoggingKey = store.getString("pref_key_log_last_unique_key", null);
        }
        if (customLocation != null) {
            currentLatitude = customLocation.latitude;
            currentLongitude = customLocation.longitude;
            altitude = customLocation.altitude;
            accuracy = customLocation.accuracy;
            // customLocation.time is passed to the Date(long) constructor, which reads it as
            // milliseconds since the epoch.
            updateAt = new Date(customLocation.time);
            course = customLocation.course;
            speed = customLocation.speed;
            // Prefixes stack: a labeled location in high power mode with provider type p gives
            // "HP" + "L" + p, and an unlabeled one in low power mode gives "LP" + p.
            if(customLocation.isLabeled) {
                gpsType = "L" + customLocation.getProviderType();
            } else {
                gpsType = customLocation.getProviderType();
            }
            if(AppUtils.isHighPowerMode(context)) {
                gpsType = "HP" + gpsType;
            } else {
                gpsType = "LP" + gpsType;
            }
            satelliteCount = customLocation.satelliteCount;
            // The mock flag is set only on API 18 and above; on older releases it stays null.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mockLocationFlag = customLocation.isMockLocation ? 1 : 0;
            }
            bearingAccuracy = customLocation.bearingAccuracy;
            speedAccuracy = customLocation.speedAccuracy;
            // A null vertical accuracy stays null, any other value is widened to double.
            verticalAccuracy = customLocation.getVerticalAccuracy() == null ? null : (double)customLocation.getVerticalAccuracy();
        } else {
            // Latitude and longitude become 0.0 instead of null, so a missing location still emits
            // these two keys in toJson; mockLocationFlag is left untouched and stays null.
            currentLatitude = 0.0;
            currentLongitude = 0.0;
            altitude = null;
            accuracy = null;
            bearingAccuracy = null;
            speedAccuracy = null;
            verticalAccuracy = null;
            updateAt = null;
            course = null;
            speed = null;
            gpsType = null;
            satelliteCount = null;
        }

        timeZone = TimeZone.getDefault().getID();
        // getRawOffset is in milliseconds and excludes daylight saving time: a zone at UTC+9 gives
        // 32400000 ms, stored as 32400.
        timeZoneOffset = (TimeZone.getDefault().getRawOffset() / 1000);

        // The module version string depends on AppUtils.isHighPowerMode at the time the record is
        // built.
        moduleVersion = AppUtils.isHighPowerMode(context) ? "4.03" : "4.0301";

        dataSaverMode = AppUtils.getDataSaverMode(context);
        // Null when the opt-in preference was never written; the result then goes through
        // AppUtils.truncate with a limit of 10.
        optInVersion = new SharedPrefs(context).getString("pref_key_optin_version", null);
        optInVersion = AppUtils.truncate(optInVersion, 10);
    }

    public Double getAccuracy() {
        return accuracy;
    }

    public Integer getActionType() {
        return actionType;
    }

    public Integer getActivityConfidence() {
        return activityConfidence;
    }

    public Date getActivityDate() {
        return activityDate;
    }

    public Integer getActivityType() {
        return activityType;
    }

    public String getAdvertID() {
        return advertID;
    }

    public Integer getAirplaneMode() {
        return airplaneMode;
    }

    public Double getAltitude() {
        return altitude;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    public Integer getArfcn() {
        return arfcn;
    }

    public Integer getAsuLevel() {
        return asuLevel;
    }

    public Integer getBaseStationID() {
        return baseStationID;
    }

    public Integer getBaseStationLatitude() {
        return baseStationLatitude;
    }

    public Integer getBaseStationLongitude() {
        return baseStationLongitude;
    }

    public Integer getBatteryLevel() {
        return batteryLevel;
    }

    public Float getBearingAccuracy() {
        return bearingAccuracy;
    }

    public Integer getBer() {
        return ber;
    }

    public Integer getCallState() {
        return callState;
    }

    public String getCarrier() {
        return carrier;
    }

    public Integer getCdmaDbm() {
        return cdmaDbm;
    }

    public Integer getCdmaEcio() {
        return cdmaEcio;
    }

    public Integer getCdmaLevel() {
        return cdmaLevel;
    }

    public Integer getCdmaRssi() {
        return cdmaRssi;
    }

    public Integer getCdmaSystemID() {
        return cdmaSystemID;
    }

    public Integer getCdmaSystemIDLv17() {
        return cdmaSystemIDLv17;
    }

    public Integer getCellID() {
        return cellID;
    }

    public String getCellType() {
        return cellType;
    }

    public String getCgi() {
        return cgi;
    }

    public Integer getCid() {
        return cid;
    }

    public Long getConnectionRunTime() {
        return connectionRunTime;
    }

    public Double getCourse() {
        return course;
    }

    public Date getCreateAt() {
        return createAt;
    }

    public String getCreateID() {
        return createID;
    }

    /**
     * 0.0 means the record was built without a location, not a real position at 0,0.
     */
    public Double getCurrentLatitude() {
        return currentLatitude;
    }

    public Double getCurrentLongitude() {
        return currentLongitude;
    }

    public Integer getDataRadioNetworkType() {
        return dataRadioNetworkType;
    }

    public Integer getDataSaverMode() {
        return dataSaverMode;
    }

    public Integer getDataState() {
        return dataState;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public Integer getDozeMode() {
        return dozeMode;
    }

    public String getEcgi() {
        return ecgi;
    }

    public Integer getEcio() {
        return ecio;
    }

    public Integer getEcno() {
        return ecno;
    }

    public Integer getEnbID() {
        return enbID;
    }

    public Double getEndCPU() {
        return endCPU;
    }

    public Integer getEndDozeMode() {
        return endDozeMode;
    }

    /**
     * Holds the ECGI this record measured itself; getEcgi returns the end state value when one was
     * passed.
     */
    public String getEndEcgi() {
        return endEcgi;
    }

    public Integer getEndLteRsrpV2() {
        return endLteRsrpV2;
    }

    public Integer getEndLteRsrqV2() {
        return endLteRsrqV2;
    }

    public Double getEndMemory() {
        return endMemory;
    }

    public Integer getEndNetworkType() {
        return endNetworkType;
    }

    public Integer getEndPowerSaveMode() {
        return endPowerSaveMode;
    }

    public Integer getEndRadioNetworkType() {
        return endRadioNetworkType;
    }

    public Date getEndTestAt() {
        return endTestAt;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public Integer getEvdoDbm() {
        return evdoDbm;
    }

    public Integer getEvdoEcio() {
        return evdoEcio;
    }

    public Integer getEvdoLevel() {
        return evdoLevel;
    }

    public Integer getEvdoRssi() {
        return evdoRssi;
    }

    public Integer getEvdoSnr() {
        return evdoSnr;
    }

    public String getFirmwareNo() {
        return firmwareNo;
    }

    public String getFixedSessionID() {
        return fixedSessionID;
    }

    public String getGpsType() {
        return gpsType;
    }

    public Integer getGsm() {
        return gsm;
    }

    /**
     * Null unless setId was called; the full constructor never assigns it.
     */
    public Integer getId() {
        return id;
    }

    public String getImei() {
        return imei;
    }

    /**
     * Returns the same field as isSend.
     */
    public Boolean getIsSend() {
        return isSend;
    }

    public Integer getLac() {
        return lac;
    }

    public String getLatencyClassName() {
        return latencyClassName;
    }

    public Long getLatencyRunTime() {
        return latencyRunTime;
    }

    public Long getLatencyTime() {
        return latencyTime;
    }

    public String getLatencyUrl() {
        return latencyUrl;
    }

    public String getLocaleCountryCode() {
        return localeCountryCode;
    }

    public String getLocaleCurrencyCode() {
        return localeCurrencyCode;
    }

    public String getLocaleLangCode() {
        return localeLangCode;
    }

    public Integer getLocationStatus() {
        return locationStatus;
    }

    public Integer getLogType() {
        return logType;
    }

    public Integer getLteCi() {
        return lteCi;
    }

    public Integer getLteCqi() {
        return lteCqi;
    }

    public Integer getLtePci() {
        return ltePci;
    }

    public Integer getLteRsrp() {
        return lteRsrp;
    }

    public Integer getLteRsrpV2() {
        return lteRsrpV2;
    }

    public Integer getLteRsrq() {
        return lteRsrq;
    }

    public Integer getLteRsrqV2() {
        return lteRsrqV2;
    }

    public Integer getLteRssi() {
        return lteRssi;
    }

    public Integer getLteRssnr() {
        return lteRssnr;
    }

    public Integer getLteRssnrV2() {
        return lteRssnrV2;
    }

    public Integer getLteSignalStrength() {
        return lteSignalStrength;
    }

    public Integer getLteTac() {
        return lteTac;
    }

    public Date getMidTestAt() {
        return midTestAt;
    }

    public Integer getMobileDataOffFlag() {
        return mobileDataOffFlag;
    }

    public Long getMobileDownBytes() {
        return mobileDownBytes;
    }

    public Long getMobileUpBytes() {
        return mobileUpBytes;
    }

    public Integer getMockLocationFlag() {
        return mockLocationFlag;
    }

    public String getModuleVersion() {
        return moduleVersion;
    }

    public String getNetworkApn() {
        return networkApn;
    }

    public Integer getNetworkID() {
        return networkID;
    }

    public String getNetworkIsoCc() {
        return networkIsoCc;
    }

    public Integer getNetworkMode() {
        return networkMode;
    }

    public Integer getNetworkType() {
        return networkType;
    }

    public String getOldSessionID() {
        return oldSessionID;
    }

    public String getOptInVersion() {
        return optInVersion;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public Integer getPhsCallState() {
        return phsCallState;
    }

    public String getPhsCarrier() {
        return phsCarrier;
    }

    public String getPhsConnectSlot() {
        return phsConnectSlot;
    }

    public String getPhsMobulationType() {
        return phsMobulationType;
    }

    public String getPhsRedistedCsid() {
        return phsRedistedCsid;
    }

    public String getPhsRssi() {
        return phsRssi;
    }

    public Integer getPhsServiceState() {
        return phsServiceState;
    }

    public String getPhsSlotError() {
        return phsSlotError;
    }

    /**
     * Returns 0 to 4, 99 for no reported signal, MAX_VALUE for no SignalStrength, or null when no
     * config store was given.
     */
    public Integer getPictBar() {
        return pictBar;
    }

    public Integer getPingResult() {
        return pingResult;
    }

    public Long getPingRtt() {
        return pingRtt;
    }

    public Long getPingRttNanoTime() {
        return pingRttNanoTime;
    }

    public String getPlmn() {
        return plmn;
    }

    public Integer getPowerSaveMode() {
        return powerSaveMode;
    }

    public Integer getPressureAccuracy() {
        return pressureAccuracy;
    }

    public Date getPressureDateAt() {
        return pressureDateAt;
    }

    public Float getPressureValue() {
        return pressureValue;
    }

    public Integer getPsc() {
        return psc;
    }

    /**
     * When an end network state was passed this returns its type; getEndRadioNetworkType returns
     * the type read by the constructor.
     */
    public Integer getRadioNetworkType() {
        return radioNetworkType;
    }

    public Integer getRadioPhoneType() {
        return radioPhoneType;
    }

    public String getRegistedCellType() {
        return registedCellType;
    }

    public Integer getResponseCode() {
        return responseCode;
    }

    public Integer getRncID() {
        return rncID;
    }

    public Integer getRoaming() {
        return roaming;
    }

    public Integer getRscp() {
        return rscp;
    }

    public Integer getRssi() {
        return rssi;
    }

    /**
     * Matches getCreateID only for the record that started the series.
     */
    public String getSameLoggingKey() {
        return sameLoggingKey;
    }

    public Integer getSatelliteCount() {
        return satelliteCount;
    }

    public Integer getScreenState() {
        return screenState;
    }

    public String getSecurityPatch() {
        return securityPatch;
    }

    public Integer getServiceState() {
        return serviceState;
    }

    public String getSessionID() {
        return sessionID;
    }

    public Integer getSignalStrength() {
        return signalStrength;
    }

    public Integer getSignalStrengthDbm() {
        return signalStrengthDbm;
    }

    public Integer getSignalStrengthLevel() {
        return signalStrengthLevel;
    }

    public String getSimCarrier() {
        return simCarrier;
    }

    public String getSimIsoCc() {
        return simIsoCc;
    }

    public String getSimPlmn() {
        return simPlmn;
    }

    public Integer getSimState() {
        return simState;
    }

    public Integer getSnr() {
        return snr;
    }

    public Double getSpeed() {
        return speed;
    }

    public Float getSpeedAccuracy() {
        return speedAccuracy;
    }

    public String getSpeedApiVer() {
        return speedApiVer;
    }

    public Date getSpeedEndAt() {
        return speedEndAt;
    }

    public String getSpeedErrorCode() {
        return speedErrorCode;
    }

    public Double getSpeedJitter() {
        return speedJitter;
    }

    public Double getSpeedPacketLossRate() {
        return speedPacketLossRate;
    }

    public Integer getSpeedParameterKey() {
        return speedParameterKey;
    }

    public Float getSpeedPhase() {
        return speedPhase;
    }

    public Double getSpeedRtt() {
        return speedRtt;
    }

    public Double getSpeedRunTime() {
        return speedRunTime;
    }

    public Long getSpeedSize() {
        return speedSize;
    }

    public Date getSpeedStartAt() {
        return speedStartAt;
    }

    public Integer getSpeedStatus() {
        return speedStatus;
    }

    public Long getSpeedTime() {
        return speedTime;
    }

    public Double getSpeedValue() {
        return speedValue;
    }

    public Double getStartCPU() {
        return startCPU;
    }

    public Double getStartMemory() {
        return startMemory;
    }

    public Date getStartTestAt() {
        return startTestAt;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public Integer getTimeZoneOffset() {
        return timeZoneOffset;
    }

    public Date getUpdateAt() {
        return updateAt;
    }

    public Integer getUsingCaFlag() {
        return usingCaFlag;
    }

    public Double getVerticalAccuracy() {
        return verticalAccuracy;
    }

    public Integer getVoiceRadioNetworkType() {
        return voiceRadioNetworkType;
    }

    public Integer getWhiteListMode() {
        return whiteListMode;
    }

    public Integer getWiFiRssi() {
        return wiFiRssi;
    }

    /**
     * Null and 0 differ: null means the scan was not attempted, 0 means Wi-Fi was off or found
     * nothing.
     */
    public Integer getWiFiScanCount() {
        return wiFiScanCount;
    }

    public Integer getWiFiSpeed() {
        return wiFiSpeed;
    }

    public Long getWifiDownBytes() {
        return wifiDownBytes;
    }

    public Long getWifiUpBytes() {
        return wifiUpBytes;
    }

    /**
     * Same field as getIsSend.
     */
    public Boolean isSend() {
        return isSend;
    }

    public void setAccuracy(Double accuracy) {
        this.accuracy = accuracy;
    }

    public void setActionType(Integer actionType) {
        this.actionType = actionType;
    }

    public void setActivityConfidence(Integer activityConfidence) {
        this.activityConfidence = activityConfidence;
    }

    public void setActivityDate(Date activityDate) {
        this.activityDate = activityDate;
    }

    public void setActivityType(Integer activityType) {
        this.activityType = activityType;
    }

    public void setAdvertID(String advertID) {
        this.advertID = advertID;
    }

    public void setAirplaneMode(Integer airplaneMode) {
        this.airplaneMode = airplaneMode;
    }

    public void setAltitude(Double altitude) {
        this.altitude = altitude;
    }

    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public void setArfcn(Integer arfcn) {
        this.arfcn = arfcn;
    }

    public void setAsuLevel(Integer asuLevel) {
        this.asuLevel = asuLevel;
    }

    public void setBaseStationID(Integer baseStationID) {
        this.baseStationID = baseStationID;
    }

    public void setBaseStationLatitude(Integer baseStationLatitude) {
        this.baseStationLatitude = baseStationLatitude;
    }

    public void setBaseStationLongitude(Integer baseStationLongitude) {
        this.baseStationLongitude = baseStationLongitude;
    }

    public void setBatteryLevel(Integer batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setBearingAccuracy(Float bearingAccuracy) {
        this.bearingAccuracy = bearingAccuracy;
    }

    public void setBer(Integer ber) {
        this.ber = ber;
    }

    public void setCallState(Integer callState) {
        this.callState = callState;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setCdmaDbm(Integer cdmaDbm) {
        this.cdmaDbm = cdmaDbm;
    }

    public void setCdmaEcio(Integer cdmaEcio) {
        this.cdmaEcio = cdmaEcio;
    }

    public void setCdmaLevel(Integer cdmaLevel) {
        this.cdmaLevel = cdmaLevel;
    }

    public void setCdmaRssi(Integer cdmaRssi) {
        this.cdmaRssi = cdmaRssi;
    }

    public void setCdmaSystemID(Integer cdmaSystemID) {
        this.cdmaSystemID = cdmaSystemID;
    }

    public void setCdmaSystemIDLv17(Integer cdmaSystemIDLv17) {
        this.cdmaSystemIDLv17 = cdmaSystemIDLv17;
    }

    public void setCellID(Integer cellID) {
        this.cellID = cellID;
    }

    public void setCellType(String cellType) {
        this.cellType = cellType;
    }

    public void setCgi(String cgi) {
        this.cgi = cgi;
    }

    public void setCid(Integer cid) {
        this.cid = cid;
    }

    public void setConnectionRunTime(Long connectionRunTime) {
        this.connectionRunTime = connectionRunTime;
    }

    public void setCourse(Double course) {
        this.course = course;
    }

    /**
     * toJson writes this date as epoch milliseconds.
     */
    public void setCreateAt(Date createAt) {
        this.createAt = createAt;
    }

    public void setCreateID(String createID) {
        this.createID = createID;
    }

    public void setCurrentLatitude(Double currentLatitude) {
        this.currentLatitude = currentLatitude;
    }

    public void setCurrentLongitude(Double currentLongitude) {
        this.currentLongitude = currentLongitude;
    }

    public void setDataRadioNetworkType(Integer dataRadioNetworkType) {
        this.dataRadioNetworkType = dataRadioNetworkType;
    }

    public void setDataSaverMode(Integer dataSaverMode) {
        this.dataSaverMode = dataSaverMode;
    }

    public void setDataState(Integer dataState) {
        this.dataState = dataState;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDozeMode(Integer dozeMode) {
        this.dozeMode = dozeMode;
    }

    public void setEcgi(String ecgi) {
        this.ecgi = ecgi;
    }

    public void setEcio(Integer ecio) {
        this.ecio = ecio;
    }

    public void setEcno(Integer ecno) {
        this.ecno = ecno;
    }

    public void setEnbID(Integer enbID) {
        this.enbID = enbID;
    }

    public void setEndCPU(Double endCPU) {
        this.endCPU = endCPU;
    }

    public void setEndDozeMode(Integer endDozeMode) {
        this.endDozeMode = endDozeMode;
    }

    public void setEndEcgi(String endEcgi) {
        this.endEcgi = endEcgi;
    }

    public void setEndLteRsrpV2(Integer endLteRsrpV2) {
        this.endLteRsrpV2 = endLteRsrpV2;
    }

    public void setEndLteRsrqV2(Integer endLteRsrqV2) {
        this.endLteRsrqV2 = endLteRsrqV2;
    }

    public void setEndMemory(Double endMemory) {
        this.endMemory = endMemory;
    }

    public void setEndNetworkType(Integer endNetworkType) {
        this.endNetworkType = endNetworkType;
    }

    public void setEndPowerSaveMode(Integer endPowerSaveMode) {
        this.endPowerSaveMode = endPowerSaveMode;
    }

    public void setEndRadioNetworkType(Integer endRadioNetworkType) {
        this.endRadioNetworkType = endRadioNetworkType;
    }

    public void setEndTestAt(Date endTestAt) {
        this.endTestAt = endTestAt;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public void setEvdoDbm(Integer evdoDbm) {
        this.evdoDbm = evdoDbm;
    }

    public void setEvdoEcio(Integer evdoEcio) {
        this.evdoEcio = evdoEcio;
    }

    public void setEvdoLevel(Integer evdoLevel) {
        this.evdoLevel = evdoLevel;
    }

    public void setEvdoRssi(Integer evdoRssi) {
        this.evdoRssi = evdoRssi;
    }

    public void setEvdoSnr(Integer evdoSnr) {
        this.evdoSnr = evdoSnr;
    }

    public void setFirmwareNo(String firmwareNo) {
        this.firmwareNo = firmwareNo;
    }

    public void setFixedSessionID(String fixedSessionID) {
        this.fixedSessionID = fixedSessionID;
    }

    public void setGpsType(String gpsType) {
        this.gpsType = gpsType;
    }

    public void setGsm(Integer gsm) {
        this.gsm = gsm;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    /**
     * Writes the same field as setSend.
     */
    public void setIsSend(Boolean send) {
        isSend = send;
    }

    public void setLac(Integer lac) {
        this.lac = lac;
    }

    public void setLatencyClassName(String latencyClassName) {
        this.latencyClassName = latencyClassName;
    }

    public void setLatencyRunTime(Long latencyRunTime) {
        this.latencyRunTime = latencyRunTime;
    }

    public void setLatencyTime(Long latencyTime) {
        this.latencyTime = latencyTime;
    }

    public void setLatencyUrl(String latencyUrl) {
        this.latencyUrl = latencyUrl;
    }

    public void setLocaleCountryCode(String localeCountryCode) {
        this.localeCountryCode = localeCountryCode;
    }

    public void setLocaleCurrencyCode(String localeCurrencyCode) {
        this.localeCurrencyCode = localeCurrencyCode;
    }

    public void setLocaleLangCode(String localeLangCode) {
        this.localeLangCode = localeLangCode;
    }

    public void setLocationStatus(Integer locationStatus) {
        this.locationStatus = locationStatus;
    }

    public void setLogType(Integer logType) {
        this.logType = logType;
    }

    public void setLteCi(Integer lteCi) {
        this.lteCi = lteCi;
    }

    public void setLteCqi(Integer lteCqi) {
        this.lteCqi = lteCqi;
    }

    public void setLtePci(Integer ltePci) {
        this.ltePci = ltePci;
    }

    public void setLteRsrp(Integer lteRsrp) {
        this.lteRsrp = lteRsrp;
    }

    public void setLteRsrpV2(Integer lteRsrpV2) {
        this.lteRsrpV2 = lteRsrpV2;
    }

    public void setLteRsrq(Integer lteRsrq) {
        this.lteRsrq = lteRsrq;
    }

    public void setLteRsrqV2(Integer lteRsrqV2) {
        this.lteRsrqV2 = lteRsrqV2;
    }

    public void setLteRssi(Integer lteRssi) {
        this.lteRssi = lteRssi;
    }

    public void setLteRssnr(Integer lteRssnr) {
        this.lteRssnr = lteRssnr;
    }

    public void setLteRssnrV2(Integer lteRssnrV2) {
        this.lteRssnrV2 = lteRssnrV2;
    }

    public void setLteSignalStrength(Integer lteSignalStrength) {
        this.lteSignalStrength = lteSignalStrength;
    }

    public void setLteTac(Integer lteTac) {
        this.lteTac = lteTac;
    }

    public void setMidTestAt(Date midTestAt) {
        this.midTestAt = midTestAt;
    }

    public void setMobileDataOffFlag(Integer mobileDataOffFlag) {
        this.mobileDataOffFlag = mobileDataOffFlag;
    }

    public void setMobileDownBytes(Long mobileDownBytes) {
        this.mobileDownBytes = mobileDownBytes;
    }

    public void setMobileUpBytes(Long mobileUpBytes) {
        this.mobileUpBytes = mobileUpBytes;
    }

    public void setMockLocationFlag(Integer mockLocationFlag) {
        this.mockLocationFlag = mockLocationFlag;
    }

    public void setModuleVersion(String moduleVersion) {
        this.moduleVersion = moduleVersion;
    }

    public void setNetworkApn(String networkApn) {
        this.networkApn = networkApn;
    }

    public void setNetworkID(Integer networkID) {
        this.networkID = networkID;
    }

    public void setNetworkIsoCc(String networkIsoCc) {
        this.networkIsoCc = networkIsoCc;
    }

    public void setNetworkMode(Integer networkMode) {
        this.networkMode = networkMode;
    }

    public void setNetworkType(Integer networkType) {
        this.networkType = networkType;
    }

    public void setOldSessionID(String oldSessionID) {
        this.oldSessionID = oldSessionID;
    }

    public void setOptInVersion(String optInVersion) {
        this.optInVersion = optInVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setPhsCallState(Integer phsCallState) {
        this.phsCallState = phsCallState;
    }

    public void setPhsCarrier(String phsCarrier) {
        this.phsCarrier = phsCarrier;
    }

    public void setPhsConnectSlot(String phsConnectSlot) {
        this.phsConnectSlot = phsConnectSlot;
    }

    public void setPhsMobulationType(String phsMobulationType) {
        this.phsMobulationType = phsMobulationType;
    }

    public void setPhsRedistedCsid(String phsRedistedCsid) {
        this.phsRedistedCsid = phsRedistedCsid;
    }

    public void setPhsRssi(String phsRssi) {
        this.phsRssi = phsRssi;
    }

    public void setPhsServiceState(Integer phsServiceState) {
        this.phsServiceState = phsServiceState;
    }

    public void setPhsSlotError(String phsSlotError) {
        this.phsSlotError = phsSlotError;
    }

    public void setPictBar(Integer pictBar) {
        this.pictBar = pictBar;
    }

    public void setPingResult(Integer pingResult) {
        this.pingResult = pingResult;
    }

    public void setPingRtt(Long pingRtt) {
        this.pingRtt = pingRtt;
    }

    public void setPingRttNanoTime(Long pingRttNanoTime) {
        this.pingRttNanoTime = pingRttNanoTime;
    }

    public void setPlmn(String plmn) {
        this.plmn = plmn;
    }

    public void setPowerSaveMode(Integer powerSaveMode) {
        this.powerSaveMode = powerSaveMode;
    }

    public void setPressureAccuracy(Integer pressureAccuracy) {
        this.pressureAccuracy = pressureAccuracy;
    }

    public void setPressureDateAt(Date pressureDateAt) {
        this.pressureDateAt = pressureDateAt;
    }

    public void setPressureValue(Float pressureValue) {
        this.pressureValue = pressureValue;
    }

    public void setPsc(Integer psc) {
        this.psc = psc;
    }

    /**
     * Changes only this field; endRadioNetworkType keeps its own value.
     */
    public void setRadioNetworkType(Integer radioNetworkType) {
        this.radioNetworkType = radioNetworkType;
    }

    public void setRadioPhoneType(Integer radioPhoneType) {
        this.radioPhoneType = radioPhoneType;
    }

    public void setRegistedCellType(String registedCellType) {
        this.registedCellType = registedCellType;
    }

    public void setResponseCode(Integer responseCode) {
        this.responseCode = responseCode;
    }

    public void setRncID(Integer rncID) {
        this.rncID = rncID;
    }

    public void setRoaming(Integer roaming) {
        this.roaming = roaming;
    }

    public void setRscp(Integer rscp) {
        this.rscp = rscp;
    }

    public void setRssi(Integer rssi) {
        this.rssi = rssi;
    }

    /**
     * Sets the field only; the last unique key stored in preferences is not changed.
     */
    public void setSameLoggingKey(String sameLoggingKey) {
        this.sameLoggingKey = sameLoggingKey;
    }

    public void setSatelliteCount(Integer satelliteCount) {
        this.satelliteCount = satelliteCount;
    }

    public void setScreenState(Integer screenState) {
        this.screenState = screenState;
    }

    public void setSecurityPatch(String securityPatch) {
        this.securityPatch = securityPatch;
    }

    /**
     * Writes the same field as setIsSend.
     */
    public void setSend(Boolean isSend) {
        this.isSend = isSend;
    }

    public void setServiceState(Integer serviceState) {
        this.serviceState = serviceState;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public void setSignalStrength(Integer signalStrength) {
        this.signalStrength = signalStrength;
    }

    public void setSignalStrengthDbm(Integer signalStrengthDbm) {
        this.signalStrengthDbm = signalStrengthDbm;
    }

    public void setSignalStrengthLevel(Integer signalStrengthLevel) {
        this.signalStrengthLevel = signalStrengthLevel;
    }

    public void setSimCarrier(String simCarrier) {
        this.simCarrier = simCarrier;
    }

    public void setSimIsoCc(String simIsoCc) {
        this.simIsoCc = simIsoCc;
    }

    public void setSimPlmn(String simPlmn) {
        this.simPlmn = simPlmn;
    }

    public void setSimState(Integer simState) {
        this.simState = simState;
    }

    public void setSnr(Integer snr) {
        this.snr = snr;
    }

    public void setSpeed(Double speed) {
        this.speed = speed;
    }

    public void setSpeedAccuracy(Float speedAccuracy) {
        this.speedAccuracy = speedAccuracy;
    }

    public void setSpeedApiVer(String speedApiVer) {
        this.speedApiVer = speedApiVer;
    }

    public void setSpeedEndAt(Date speedEndAt) {
        this.speedEndAt = speedEndAt;
    }

    public void setSpeedErrorCode(String speedErrorCode) {
        this.speedErrorCode = speedErrorCode;
    }

    public void setSpeedJitter(Double speedJitter) {
        this.speedJitter = speedJitter;
    }

    public void setSpeedPacketLossRate(Double speedPacketLossRate) {
        this.speedPacketLossRate = speedPacketLossRate;
    }

    public void setSpeedParameterKey(Integer speedParameterKey) {
        this.speedParameterKey = speedParameterKey;
    }

    public void setSpeedPhase(Float speedPhase) {
        this.speedPhase = speedPhase;
    }

    public void setSpeedRtt(Double speedRtt) {
        this.speedRtt = speedRtt;
    }

    public void setSpeedRunTime(Double speedRunTime) {
        this.speedRunTime = speedRunTime;
    }

    public void setSpeedSize(Long speedSize) {
        this.speedSize = speedSize;
    }

    public void setSpeedStartAt(Date speedStartAt) {
        this.speedStartAt = speedStartAt;
    }

    public void setSpeedStatus(Integer speedStatus) {
        this.speedStatus = speedStatus;
    }

    public void setSpeedTime(Long speedTime) {
        this.speedTime = speedTime;
    }

    public void setSpeedValue(Double speedValue) {
        this.speedValue = speedValue;
    }

    public void setStartCPU(Double startCPU) {
        this.startCPU = startCPU;
    }

    public void setStartMemory(Double startMemory) {
        this.startMemory = startMemory;
    }

    public void setStartTestAt(Date startTestAt) {
        this.startTestAt = startTestAt;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setTimeZoneOffset(Integer timeZoneOffset) {
        this.timeZoneOffset = timeZoneOffset;
    }

    public void setUpdateAt(Date updateAt) {
        this.updateAt = updateAt;
    }

    public void setUsingCaFlag(Integer usingCaFlag) {
        this.usingCaFlag = usingCaFlag;
    }

    public void setVerticalAccuracy(Double verticalAccuracy) {
        this.verticalAccuracy = verticalAccuracy;
    }

    public void setVoiceRadioNetworkType(Integer voiceRadioNetworkType) {
        this.voiceRadioNetworkType = voiceRadioNetworkType;
    }

    public void setWhiteListMode(Integer whiteListMode) {
        this.whiteListMode = whiteListMode;
    }

    public void setWiFiRssi(Integer wiFiRssi) {
        this.wiFiRssi = wiFiRssi;
    }

    public void setWiFiScanCount(Integer wiFiScanCount) {
        this.wiFiScanCount = wiFiScanCount;
    }

    public void setWiFiSpeed(Integer wiFiSpeed) {
        this.wiFiSpeed = wiFiSpeed;
    }

    public void setWifiDownBytes(Long wifiDownBytes) {
        this.wifiDownBytes = wifiDownBytes;
    }

    /**
     * Replaces the computed delta only; the traffic counters stored for the next record are not
     * touched.
     */
    public void setWifiUpBytes(Long wifiUpBytes) {
        this.wifiUpBytes = wifiUpBytes;
    }

    /**
     * 送信・保存用のJSON. 値のある全フィールドをフィールド名で出力し、日時はエポックミリ秒にする.
     */
    public JSONObject toJson() {
        // Each call builds a new JSONObject from the current field values.
        JSONObject json = new JSONObject();
        // getDeclaredFields lists only fields declared in ActionLog, so fields of any subclass are
        // not emitted.
        for (Field field : ActionLog.class.getDeclaredFields()) {
            // Static fields belong to the class rather than to the record, and synthetic fields
            // are not data fields, so both are skipped.
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                continue;
            }
            try {
                // Reading private fields needs no setAccessible here, because the reflective call
                // is made from ActionLog itself.
                Object value = field.get(this);
                // Null fields are omitted, so a key's absence means the value was never set.
                if (value != null) {
                    // Dates become epoch milliseconds; other values are put as-is under the field
                    // name.
                    json.put(field.getName(), value instanceof Date ? ((Date) value).getTime() : value);
                }
            } catch (IllegalAccessException | JSONException e) {
                // org.json rejects NaN or infinite numbers, so a Double such as speedValue set to
                // NaN ends the export with an IllegalStateException naming the field.
                throw new IllegalStateException(field.getName(), e);
            }
        }
        return json;
    }
}
