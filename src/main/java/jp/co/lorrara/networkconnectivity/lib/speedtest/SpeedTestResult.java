package jp.co.lorrara.networkconnectivity.lib.speedtest;

import java.util.Date;

/**
 * 通信速度テスト(ダウンロード/アップロード)の結果.
 */
public class SpeedTestResult {
    public Date startAt;
    /** 速度(kbps). */
    public Double value;
    /** 転送バイト数. */
    public Long size;
    public Integer status;
    /** 転送時間(ms). */
    public Long time;
    public Integer parameterKey;
    public String errorCode;
    public Date endAt;
    public Double jitter;
    public Double rtt;
    public Double packetLossRate;
    public Double runTime;
    public String apiVer;
    public Float phase;
}
