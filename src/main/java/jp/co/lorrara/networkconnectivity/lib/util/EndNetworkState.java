/*
 * Plain holder whose boxed fields stay null until filled, so unread values differ from 0.
 */
package jp.co.lorrara.networkconnectivity.lib.util;

/**
 * 計測終了時のネットワーク状態.
 */
public class EndNetworkState {
    public Integer radioNetworkType;
    public Integer networkType;
    public Integer lteRsrpV2;
    public Integer lteRsrqV2;
    public Integer dozeMode;
    public Integer powerSaveMode;
    public String ecgi;
}
