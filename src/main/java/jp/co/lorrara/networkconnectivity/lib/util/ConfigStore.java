/*
 * Snapshots the telephony, Wi-Fi and power services in load() and derives network, cell and signal
 * values from them, with Integer.MAX_VALUE or null for values that cannot be read. Instance
 * getters rely on load() having run, because they use the managers and cached state it sets. Most
 * reflect the moment of load(), but getPlmn, getCellTypeName and getCellInfoList query the
 * telephony manager live. The static helpers work only on values passed in: parseCellInfo picks a
 * cell and fills CellInfo and SignalInfo, and calculateRscp, buildEcgi and buildCgi turn raw
 * identifiers into logged values.
 */
package jp.co.lorrara.networkconnectivity.lib.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthLte;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.List;
import java.util.Locale;

/**
 * 電話、WiFi、電源の状態のスナップショット. load() で現在の値を読み込む.
 */
public class ConfigStore {

    public final Context context;
    /**
     * Set by load(). isCdma, getPlmn, getCellTypeName and getCellInfoList call it directly, so
     * load() must come first.
     */
    public TelephonyManager telephonyManager;
    public WifiManager wifiManager;
    public PowerManager powerManager;
    /**
     * Null when location permission is missing, and then the cell getters below return
     * Integer.MAX_VALUE.
     */
    public CellLocation cellLocation;
    /**
     * Read only on API 28 (P) and later. Before that it stays null and the signal getters report
     * unknown.
     */
    public SignalStrength signalStrength;
    public ServiceState serviceState;

    public ConfigStore(Context context) {
        this.context = context;
    }

    public void load() {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Taken from the application context so the Wi-Fi manager does not hold a shorter-lived
        // context.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        try {
            cellLocation = telephonyManager.getCellLocation();
        } catch (SecurityException e) {
            cellLocation = null;
        }
        signalStrength = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? telephonyManager.getSignalStrength() : null;
        // Must follow the telephonyManager assignment, since fetchServiceState reads it.
        serviceState = fetchServiceState();
    }

    public ServiceState fetchServiceState() {
        try {
            // getServiceState exists from API 26 (O). Older devices, or a SecurityException from
            // missing permission, give null.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? telephonyManager.getServiceState() : null;
        } catch (SecurityException e) {
            return null;
        }
    }

    public int getNetworkId() {
        // instanceof is false for null, so a missing or GSM location returns Integer.MAX_VALUE.
        return cellLocation instanceof CdmaCellLocation ? ((CdmaCellLocation) cellLocation).getNetworkId() : Integer.MAX_VALUE;
    }

    public int getCellId() {
        // Only a GSM-style location carries a cell id here; CDMA or null gives Integer.MAX_VALUE.
        return cellLocation instanceof GsmCellLocation ? ((GsmCellLocation) cellLocation).getCid() : Integer.MAX_VALUE;
    }

    public int getPsc() {
        return cellLocation instanceof GsmCellLocation ? ((GsmCellLocation) cellLocation).getPsc() : Integer.MAX_VALUE;
    }

    /** 無線方式の世代 (2, 3, 4, 5). 不明は 0. */
    public int toNetworkType(int radioNetworkType) {
        // For example, NETWORK_TYPE_HSPAP maps to 3, NETWORK_TYPE_IWLAN to 4, and
        // NETWORK_TYPE_UNKNOWN falls to the default 0.
        switch (radioNetworkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return 4;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 5;
            default:
                return 0;
        }
    }

    /** いずれかの方式の有効な電波強度があるか. */
    public boolean hasSignalStrength() {
        // Before API 29 (Q) a non-null snapshot counts. From Q the per-technology list must also
        // be non-empty.
        return signalStrength != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || !signalStrength.getCellSignalStrengths().isEmpty());
    }

    /** 端末が示すアンテナ本数. 不明なら Integer.MAX_VALUE. */
    public int getSignalLevel() {
        if (signalStrength == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return Integer.MAX_VALUE;
        }
        int level = signalStrength.getLevel();
        // Level 0 (none or unknown) becomes Integer.MAX_VALUE, so 0 is never returned; 1 to 4 pass
        // through.
        return level == CellSignalStrength.SIGNAL_STRENGTH_NONE_OR_UNKNOWN ? Integer.MAX_VALUE : level;
    }

    public boolean isCdma() {
        return telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA;
    }

    /** ServiceState のデータ無線技術 (RIL_RADIO_TECHNOLOGY_*). 不明なら Integer.MAX_VALUE. */
    public int getNetworkType() {
        try {
            // The method is not public API, so it is looked up by reflection. A missing method, a
            // null serviceState or a null result that fails to unbox all land in the catch.
            return (Integer) ServiceState.class.getMethod("getRilDataRadioTechnology").invoke(serviceState);
        } catch (Exception e) {
            return Integer.MAX_VALUE;
        }
    }

    /** LTEの電波強度 (LteSignalStrength, LteRsrp, LteRsrq, LteRssnr, LteCqi). LTEの値がなければnull. */
    public Bundle getSignalExtras() {
        if (signalStrength == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return null;
        }
        // getCellSignalStrengths(Class) needs API 29, which the check above ensures.
        List<CellSignalStrengthLte> lte = signalStrength.getCellSignalStrengths(CellSignalStrengthLte.class);
        if (lte.isEmpty()) {
            return null;
        }
        Bundle extras = new Bundle();
        // Only the first LTE entry is used when several are reported.
        extras.putInt("LteSignalStrength", lte.get(0).getAsuLevel());
        extras.putInt("LteRsrp", lte.get(0).getRsrp());
        extras.putInt("LteRsrq", lte.get(0).getRsrq());
        extras.putInt("LteRssnr", lte.get(0).getRssnr());
        extras.putInt("LteCqi", lte.get(0).getCqi());
        return extras;
    }

    /** 在圏ネットワークの MCC+MNC. */
    public String getPlmn() {
        return telephonyManager.getNetworkOperator();
    }

    /** 優先ネットワークモードの設定値. 読めなければ Integer.MAX_VALUE. */
    public int getNetworkMode() {
        // A missing setting gives Integer.MAX_VALUE, kept apart from any real mode value.
        return Settings.Global.getInt(context.getContentResolver(), "preferred_network_mode", Integer.MAX_VALUE);
    }

    public List<android.telephony.CellInfo> getCellInfoList() {
        try {
            // Null without location permission; parseCellInfo accepts a null list.
            return telephonyManager.getAllCellInfo();
        } catch (SecurityException e) {
            return null;
        }
    }

    /** 無線方式に対応するセルの種類. */
    public String getCellTypeName() {
        // Reads the current network type, not the load() snapshot. NETWORK_TYPE_EDGE gives 2,
        // which is "GSM" on a non-CDMA phone. NR gives 5 and unknown gives 0, and neither has a
        // case, so both return null.
        switch (toNetworkType(telephonyManager.getNetworkType())) {
            case 4:
                return "LTE";
            case 3:
                return isCdma() ? "CDMA" : "WCDMA";
            case 2:
                return isCdma() ? "CDMA" : "GSM";
            default:
                return null;
        }
    }

    public int getDozeMode() {
        // isDeviceIdleMode exists from API 23 (M). Before that, or before load(), the result is
        // Integer.MAX_VALUE.
        if (powerManager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return Integer.MAX_VALUE;
        }
        return powerManager.isDeviceIdleMode() ? 1 : 0;
    }

    public int getPowerSaveMode() {
        // 1 while battery saver is on, 0 when off, and Integer.MAX_VALUE before load().
        return powerManager == null ? Integer.MAX_VALUE : powerManager.isPowerSaveMode() ? 1 : 0;
    }

    /**
     * セル一覧から在圏セル(なければ cellTypeName の種類の最初のセル)を選び、{CellInfo, SignalInfo} を返す.
     */
    public static Object[] parseCellInfo(List<android.telephony.CellInfo> cellInfoList, String cellTypeName) {
        // Both objects start with their defaults, so every exit returns a complete pair.
        CellInfo cell = new CellInfo();
        SignalInfo signal = new SignalInfo();
        android.telephony.CellInfo chosen = null;
        if (cellInfoList != null) {
            for (android.telephony.CellInfo info : cellInfoList) {
                // A registered cell wins and ends the scan, even if an earlier cell of the wanted
                // type was already kept.
                if (info.isRegistered()) {
                    chosen = info;
                    break;
                }
                // The chosen == null test keeps the first cell of the wanted type. For [GSM, LTE,
                // LTE] with "LTE", the first LTE is kept unless a registered cell follows.
                if (chosen == null && cellTypeName != null && cellTypeName.equals(typeName(info))) {
                    chosen = info;
                }
            }
        }
        if (chosen == null) {
            // For a null or empty list, or when nothing matches, defaults are returned; index 0 is
            // the CellInfo and index 1 the SignalInfo.
            return new Object[]{cell, signal};
        }
        cell.registeredType = typeName(chosen);
        if (chosen instanceof CellInfoLte) {
            CellInfoLte lte = (CellInfoLte) chosen;
            // cid and lteCi both get the LTE cell identity, so cid is filled for every technology
            // except CDMA.
            cell.cid = lte.getCellIdentity().getCi();
            cell.lteCi = lte.getCellIdentity().getCi();
            cell.lteTac = lte.getCellIdentity().getTac();
            cell.ltePci = lte.getCellIdentity().getPci();
            cell.arfcn = lte.getCellIdentity().getEarfcn();
            // RSRP, RSRQ and RSSNR go to the V2 fields, in addition to the common fields filled
            // below.
            signal.lteRsrpV2 = lte.getCellSignalStrength().getRsrp();
            signal.lteRsrqV2 = lte.getCellSignalStrength().getRsrq();
            signal.lteRssnrV2 = lte.getCellSignalStrength().getRssnr();
            fillSignal(signal, lte.getCellSignalStrength());
        } else if (chosen instanceof CellInfoWcdma) {
            CellInfoWcdma wcdma = (CellInfoWcdma) chosen;
            cell.cid = wcdma.getCellIdentity().getCid();
            cell.lac = wcdma.getCellIdentity().getLac();
            cell.psc = wcdma.getCellIdentity().getPsc();
            cell.arfcn = wcdma.getCellIdentity().getUarfcn();
            fillSignal(signal, wcdma.getCellSignalStrength());
        } else if (chosen instanceof CellInfoGsm) {
            CellInfoGsm gsm = (CellInfoGsm) chosen;
            cell.cid = gsm.getCellIdentity().getCid();
            cell.lac = gsm.getCellIdentity().getLac();
            cell.arfcn = gsm.getCellIdentity().getArfcn();
            fillSignal(signal, gsm.getCellSignalStrength());
        } else if (chosen instanceof CellInfoCdma) {
            CellInfoCdma cdma = (CellInfoCdma) chosen;
            cell.cdmaSystemId = cdma.getCellIdentity().getSystemId();
            cell.baseStationId = cdma.getCellIdentity().getBasestationId();
            cell.baseStationLatitude = cdma.getCellIdentity().getLatitude();
            cell.baseStationLongitude = cdma.getCellIdentity().getLongitude();
            signal.cdmaDbm = cdma.getCellSignalStrength().getCdmaDbm();
            signal.cdmaLevel = cdma.getCellSignalStrength().getCdmaLevel();
            signal.evdoDbm = cdma.getCellSignalStrength().getEvdoDbm();
            signal.evdoLevel = cdma.getCellSignalStrength().getEvdoLevel();
            signal.evdoSnr = cdma.getCellSignalStrength().getEvdoSnr();
            // fillSignal runs last in every branch and fills the technology-independent ASU, level
            // and dBm.
            fillSignal(signal, cdma.getCellSignalStrength());
        }
        return new Object[]{cell, signal};
    }

    private static void fillSignal(SignalInfo signal, CellSignalStrength strength) {
        signal.asuLevel = strength.getAsuLevel();
        signal.signalStrengthLevel = strength.getLevel();
        signal.signalStrengthDbm = strength.getDbm();
    }

    private static String typeName(android.telephony.CellInfo info) {
        // Other cell types give null, which never equals a requested name. A registered cell of
        // such a type is still chosen but leaves every field at its default.
        return info instanceof CellInfoLte ? "LTE" : info instanceof CellInfoWcdma ? "WCDMA"
                : info instanceof CellInfoGsm ? "GSM" : info instanceof CellInfoCdma ? "CDMA" : null;
    }

    private static boolean isUmts(int radioNetworkType) {
        return radioNetworkType == TelephonyManager.NETWORK_TYPE_UMTS || radioNetworkType == TelephonyManager.NETWORK_TYPE_HSDPA
                || radioNetworkType == TelephonyManager.NETWORK_TYPE_HSUPA || radioNetworkType == TelephonyManager.NETWORK_TYPE_HSPA
                || radioNetworkType == TelephonyManager.NETWORK_TYPE_HSPAP;
    }

    /**
     * UMTS系のRSCP(dBm). ASU(0〜31)があれば 2*asu-113、なければ (-120, -32] の範囲のCDMA dBm. それ以外は Integer.MAX_VALUE.
     */
    public static int calculateRscp(int radioNetworkType, int asu, int cdmaRssi) {
        if (!isUmts(radioNetworkType)) {
            return Integer.MAX_VALUE;
        }
        // asu 20 gives 2*20-113 = -73 dBm, while asu 99 is out of range and falls through to
        // cdmaRssi.
        if (asu >= 0 && asu <= 31) {
            return 2 * asu - 113;
        }
        // cdmaRssi -85 is returned as is; -120 or below, or above -32, gives Integer.MAX_VALUE.
        return cdmaRssi > -120 && cdmaRssi <= -32 ? cdmaRssi : Integer.MAX_VALUE;
    }

    /** LTEのECGI: PLMN-ECI(16進7桁). 作れなければnull. */
    public static String buildEcgi(int radioNetworkType, int cid, String plmn) {
        // Both -1 and Integer.MAX_VALUE mean there is no cell id.
        if (radioNetworkType != TelephonyManager.NETWORK_TYPE_LTE || cid == Integer.MAX_VALUE || cid == -1
                || !StringValidator.isValidPlmn(plmn)) {
            return null;
        }
        // %07X pads to seven upper-case hex digits, so PLMN P with cid 0x1A2B3C gives P +
        // "-01A2B3C".
        return plmn + "-" + String.format(Locale.US, "%07X", cid);
    }

    /** LTE以外のCGI: PLMN-LAC-CID. 作れなければnull. */
    public static String buildCgi(int radioNetworkType, int cid, String plmn, int lac) {
        // The LTE test is the reverse of buildEcgi's, so for any radio type at most one of the two
        // builders returns a value.
        if (radioNetworkType == TelephonyManager.NETWORK_TYPE_LTE || cid == Integer.MAX_VALUE || cid == -1
                || lac == Integer.MAX_VALUE || lac == -1 || !StringValidator.isValidPlmn(plmn)) {
            return null;
        }
        // Decimal and unpadded: lac 100 and cid 2001 give P + "-100-2001".
        return plmn + "-" + lac + "-" + cid;
    }
}
