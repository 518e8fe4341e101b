/*
 * Plain holder of one cell's identifiers, filled by ConfigStore.parseCellInfo. Integer.MAX_VALUE
 * marks a value that was not read.
 */
package jp.co.lorrara.networkconnectivity.lib.util;

/**
 * 在圏セルの識別情報. 値がなければ Integer.MAX_VALUE.
 */
public class CellInfo {
    public int cid = Integer.MAX_VALUE;
    public int lac = Integer.MAX_VALUE;
    public int psc = Integer.MAX_VALUE;
    public int lteTac = Integer.MAX_VALUE;
    public int lteCi = Integer.MAX_VALUE;
    public int ltePci = Integer.MAX_VALUE;
    public int cdmaSystemId = Integer.MAX_VALUE;
    public int arfcn = Integer.MAX_VALUE;
    /** 在圏セルの種類 (LTE, WCDMA, GSM, CDMA). */
    public String registeredType;
    /**
     * Package-private, set only for CDMA cells by parseCellInfo and read through the getters
     * below.
     */
    int baseStationId = Integer.MAX_VALUE;
    int baseStationLatitude = Integer.MAX_VALUE;
    int baseStationLongitude = Integer.MAX_VALUE;

    public int getBaseStationId() {
        return baseStationId;
    }

    public int getBaseStationLatitude() {
        return baseStationLatitude;
    }

    public int getBaseStationLongitude() {
        return baseStationLongitude;
    }
}
