package jp.co.lorrara.networkconnectivity.lib.util;

/**
 * 在圏セルの電波強度. 値がなければ Integer.MAX_VALUE.
 */
public class SignalInfo {
    int asuLevel = Integer.MAX_VALUE;
    int signalStrengthLevel = Integer.MAX_VALUE;
    int signalStrengthDbm = Integer.MAX_VALUE;
    int evdoDbm = Integer.MAX_VALUE;
    int evdoLevel = Integer.MAX_VALUE;
    int evdoSnr = Integer.MAX_VALUE;
    int cdmaLevel = Integer.MAX_VALUE;
    int cdmaDbm = Integer.MAX_VALUE;
    int lteRsrpV2 = Integer.MAX_VALUE;
    int lteRsrqV2 = Integer.MAX_VALUE;
    int lteRssnrV2 = Integer.MAX_VALUE;

    public int getAsuLevel() {
        return asuLevel;
    }

    public int getSignalStrengthLevel() {
        return signalStrengthLevel;
    }

    public int getSignalStrengthDbm() {
        return signalStrengthDbm;
    }

    public int getEvdoDbm() {
        return evdoDbm;
    }

    public int getEvdoLevel() {
        return evdoLevel;
    }

    public int getEvdoSnr() {
        return evdoSnr;
    }

    public int getCdmaLevel() {
        return cdmaLevel;
    }

    public int getCdmaDbm() {
        return cdmaDbm;
    }

    public int getLteRsrpV2() {
        return lteRsrpV2;
    }

    public int getLteRsrqV2() {
        return lteRsrqV2;
    }

    public int getLteRssnrV2() {
        return lteRssnrV2;
    }
}
