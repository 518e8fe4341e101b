package jp.co.lorrara.networkconnectivity.lib.nettest;

import java.util.Date;

/**
 * サーバ到達テストの結果. latency: ダウンロードURLへの応答時間, ping: ホストへの接続時間.
 */
public class NetworkTestResult {

    public Latency latency;

    public Ping ping;

    public static class Latency {
        /** 最初のバイトまでの時間(ms). */
        public Long time;
        public String url;
        public Integer responseCode;
        public String errorCode;
        public Date startAt;
        public Date midAt;
        public Date endAt;
        /** テスト全体の時間(ms). */
        public Long runTime;
        /** 接続までの時間(ms). */
        public Long connectionRunTime;
        public String errorInfo;
    }

    public static class Ping {
        /** "-3001" 不明なホスト, "-3002" タイムアウト, "-3999" その他. */
        public String errorCode;
        public String errorInfo;
        /** 接続時間(ms). */
        public Long rtt;
        /** 接続時間(ns). 計測していなければ負. */
        public long nanoTime = -1;

        public String getErrorInfo() {
            return errorInfo;
        }
    }
}
