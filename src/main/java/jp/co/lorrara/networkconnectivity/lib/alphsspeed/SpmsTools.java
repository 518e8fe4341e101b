/*
 * Runs a network speed measurement through a native library. A single shared instance accepts a
 * start request, refuses a second one while a measurement is running, and does the work on a new
 * thread. That thread POSTs a body to a control server and parses a "host:port/conKey" reply. It
 * then builds eight float tuning values from defaults, overridden by a comma list, and passes them
 * to the native measurement, which fills a key/value string array. Results, or an error code and
 * reason, are gathered in a map for the callback, and a volatile busy flag gates both new calls
 * and result delivery.
 */
package jp.co.lorrara.networkconnectivity.lib.alphsspeed;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import jp.co.lorrara.networkconnectivity.lib.alphsspeed.util.NetworkType;
import jp.co.lorrara.networkconnectivity.lib.alphsspeed.util.Request;
import jp.co.lorrara.networkconnectivity.lib.alphsspeed.util.RequestBuilder;
import jp.co.lorrara.networkconnectivity.lib.alphsspeed.util.StringUtils;

/**
 * Spms測定クライアントライブラリ.
 */
public final class SpmsTools {

  static {
    // Runs when the class is first initialized, binding the two native methods below to this
    // library before any of them can be called.
    System.loadLibrary("SpmsToolsLib");
  }

  /**
   * 測定状態（実行したAPI+結果）.
   */
  public enum Status {
    /**
     * 不明.
     */
    Unknown(0, "Unknown"),
    /**
     * 測定成功.
     */
    Success(1, "Success"),
    /**
     * 測定失敗.
     */
    Error(-1, "Error");

    private final int code;

    private final String label;

    Status(final int code, final String label) {
      this.code = code;
      this.label = label;
    }

    @Override
    public final String toString() {
      // The label is what callers see as the "ret_status" value, and for plain Success or Error
      // also as "ret_reason".
      return this.label;
    }
  }

  /**
   * 失敗原因.
   */
  public enum RetryError {
    /**
     * 不明のエラー.
     */
    RetryErrorTypeUnkonw(0, "不明"),

    /**
     * 二重呼び出し.
     */
    RetryErrorTypeDupCall(100, "dup call"),

    /**
     * api-key認証エラー.
     */
    RetryErrorTypeAuthApiey(101, "auth_error(invalid api-key)"),

    /**
     * 認証エラー.
     */
    RetryErrorTypeConkeyOrHostOrPort(102, "auth_error(invalid con-key or host or port)"),

    /**
     * ドメイン名からアドレスを取得できない.
     */
    RetryErrorTypeHostOrPort1(103, "getaddrinfo1(invalid host or port)"),

    /**
     * ホストまたはポートが不正.
     */
    RetryErrorTypeHostOrPort2(104, "getaddrinfo1(invalid host or port2)"),

    /**
     * UDP ソケットがopenできない.
     */
    RetryErrorTypeCouldNotOpenUdp(105, "could not open udp"),

    /**
     * NONBLOCKINGモードに設定出来ない.
     */
    RetryErrorTypecouldNotSetNonblockingMode(106, "could not set nonblocking mode"),

    /**
     * 接続鍵の送信に失敗.
     */
    RetryErrorTypeCouldNotSendKey(107, "auth_error(could not send key)"),

    /**
     * 通知の送信に失敗.
     */
    RetryErrorTypeCouldNotSendNotify(108, "could not send notify"),

    /**
     * 測定結果が未作成.
     */
    RetryErrorTypeNoReslutData(109, "no reslut data"),

    /**
     * マイナス値.
     */
    RetryErrorTypeMinusSpeedValue(110, "minus speed value"),

    /**
     * 手動キャンセル.
     */
    RetryErrorTypeUserCancel(111, "user cancel"),

    /**
     * 接続鍵が不正.
     */
    RetryErrorTypeInvalidConnectKey(112, "invalid connect key"),

    /**
     * タイムアウト.
     */
    RetryErrorTypeTimeOut(501, "timed out"),

    /**
     * 大きいパケットを受信できず.
     */
    RetryErrorTypeNoBigPacket(502, "no big packet"),

    /**
     * 予約1.
     */
    RetryErrorType503(503, "error type 503 (reserved for future use)"),

    /**
     * 予約2.
     */
    RetryErrorType504(504, "error type 504 (reserved for future use)"),

    /**
     * 予約3.
     */
    RetryErrorType505(505, "error type 505 (reserved for future use)"),

    /**
     * 予約4.
     */
    RetryErrorType506(506, "error type 506 (reserved for future use)"),

    /**
     * 予約5.
     */
    RetryErrorType507(507, "error type 507 (reserved for future use)"),

    /**
     * 予約6.
     */
    RetryErrorType508(508, "error type 508 (reserved for future use)"),

    /**
     * 予約7.
     */
    RetryErrorType509(509, "error type 509 (reserved for future use)");

    /**
     * Package-visible so startMeasure can put it in the "status" entry; a negative native return
     * is negated to look it up, so -105 becomes 105, RetryErrorTypeCouldNotOpenUdp.
     */
    final int code;

    private final String description;

    /**
     * コンストラクタ.
     *
     * @param code code
     * @param description description
     */
    RetryError(final int code, final String description) {
      this.code = code;
      this.description = description;
    }

    /**
     * code値に対応する列挙値を取得.
     *
     * @param code code
     * @return retry error
     */
    public static RetryError fromCode(final int code) {
      // Linear scan over all constants; a code with no match, such as 200 or 0, yields
      // RetryErrorTypeUnkonw, whose code is 0.
      for (final RetryError type : values()) {
        if (type.code == code) {
          return type;
        }
      }
      return RetryErrorTypeUnkonw;
    }

    @Override
    public final String toString() {
      // The description becomes the "ret_reason" value in the result map.
      return this.description;
    }
  }

  /**
   * Created eagerly; every caller shares this object and therefore one busy flag, so only one
   * measurement runs at a time through it.
   */
  private static final SpmsTools INSTANCE = new SpmsTools();

  private SpmsTools() {
  }

  /**
   * SpmsToolsを取得する.
   *
   * @return SpmsTools
   */
  public static SpmsTools getInstance() {
    return INSTANCE;
  }

  /**
   * Fills values with alternating key and value strings and returns a positive number on success;
   * startMeasure treats zero or below as failure, with -999 handled apart from the RetryError
   * codes.
   */
  private native int jniStartMeasure(final int callType, final String conKey,     // INPUT
                                     final String host, final int port,                        // INPUT
                                     final int netType, final float[] measureArgs,
                                     final String[] values);

  private native int jniGetApiVer();

  /**
   * 測定を開始する.<br>
   * @param callType  呼び出し種別
   * @param context コンテキスト
   * @param urlStr  制御サーバを指定するURL文字列
   * @param gpsStr  リクエストボディに設定する文字列
   * @param argsStr 測定パラメータ文字列（カンマ区切り、未指定の場合はnull）
   * @param callback 測定結果コールバック.<br>
   */
  public final void startMeasure(final int callType, final Context context,
                           final String urlStr, final String gpsStr, final String argsStr,
                           final MeasureCallback callback) {
    // A null callback makes the call a no-op: busy is not touched and nothing is measured.
    if (callback == null) {
      return;
    }

    // Check and set happen under the same lock, so two callers racing here cannot both see busy as
    // false and start two measurements.
    synchronized (this) {
      if (busy) {
        final Map<String, String> map = new HashMap<String, String>();
        map.put("api_ver", String.valueOf(jniGetApiVer()));
        map.put("ret_status", Status.Error.toString());
        map.put("ret_reason", RetryError.RetryErrorTypeDupCall.toString());
        map.put("status", String.valueOf(RetryError.RetryErrorTypeDupCall.code));
        // The duplicate report goes out on the caller's thread while the lock is held; it passes
        // reportResult's busy check because the running measurement keeps busy true.
        reportResult(callback, map, callType);
        return;
      }
      // Stays true until the worker's finally block clears it.
      this.busy = true;
    }

    try {
      final Runnable runnable = new Runnable() {
        @Override
        public final void run() {
          final Map<String, String> map = new HashMap<String, String>();
          try {
            map.put("api_ver", String.valueOf(jniGetApiVer()));

            // Forty slots hold twenty key/value pairs; every slot starts as an empty string, so
            // any the native code leaves unfilled are skipped by the empty checks when the map is
            // built.
            final String[] pstrResult = new String[40];
            {
              int i = 0;
              while (i < 40) {
                pstrResult[i] = "";
                i++;
              }
            }

            final RequestBuilder builder = new RequestBuilder(urlStr, "POST");
            builder.body = StringUtils.encode(gpsStr);
            builder.addHeader("X-Api-Ver", String.valueOf(jniGetApiVer()));
            builder.addHeader("User-Agent", getDeviceInfo());
            final Request request = new Request();
            request.connection = builder.build();
            // A null connection is thrown as an exception so the catch below reports it as no
            // result data, code 109.
            if (request.connection == null) {
              throw new IllegalArgumentException();
            }
            final String responseStr = request.execute();
            // A null response body is reported as an api-key authentication failure, code 101.
            if (responseStr == null) {
              map.put("ret_status", Status.Error.toString());
              map.put("ret_reason", RetryError.RetryErrorTypeAuthApiey.toString());
              map.put("status", String.valueOf(RetryError.RetryErrorTypeAuthApiey.code));
              reportResult(callback, map, callType);
              return;
            }

            // response format: "host:port/conKey"
            String conKeyWork = null;
            String hostName = null;
            String port = null;
            // Splits on the first slash, then on the first colon before it: "h1:5000/k9" gives
            // hostName "h1", port "5000", conKey "k9". A reply with no slash, or no colon ahead of
            // it, is reported as code 102.
            final int sepPos = responseStr.indexOf("/");
            if (sepPos >= 0) {
              conKeyWork = responseStr.substring(sepPos + 1);

              String hostWork = responseStr.substring(0, sepPos);
              final int portPos = hostWork.indexOf(":");
              if (portPos >= 0) {
                hostName = hostWork.substring(0, portPos);
                port = hostWork.substring(portPos + 1);
              }
            }
            if (conKeyWork == null || hostName == null || port == null) {
              map.put("ret_status", Status.Error.toString());
              map.put("ret_reason", RetryError.RetryErrorTypeConkeyOrHostOrPort.toString());
              map.put("status", String.valueOf(RetryError.RetryErrorTypeConkeyOrHostOrPort.code));
              reportResult(callback, map, callType);
              return;
            }
            // Defaults, used for any position that argsStr does not supply.
            float maxUpBytes = (float) 4.0;
            float paritedUp10secRate = (float) 4.3;
            float maxUpMsgs = (float) 4.0;
            float paritedUp1secRate = (float) 0.01;
            float paritedUp1secMsgs = (float) 0.9;
            float upWakeInterVal = (float) 1.1;
            float maxDownBytes = (float) 0.8;
            float downWakeInterval = (float) 1.0;

            if (argsStr != null) {
              // Positions 0 to 7 of the comma list replace the defaults in the order declared
              // above; entries past the eighth are ignored, and each parse is given the current
              // default as its fallback.
              final String[] xRateTmp = StringUtils.split(argsStr, ",");
              if (xRateTmp != null && xRateTmp.length > 0) {
                for (int i = 0; i < xRateTmp.length; i++) {
                  switch (i) {
                    case 0:
                      maxUpBytes = StringUtils.parseFloat(xRateTmp[i], maxUpBytes);
                      break;
                    case 1:
                      paritedUp10secRate = StringUtils.parseFloat(xRateTmp[i], paritedUp10secRate);
                      break;
                    case 2:
                      maxUpMsgs = StringUtils.parseFloat(xRateTmp[i], maxUpMsgs);
                      break;
                    case 3:
                      paritedUp1secRate = StringUtils.parseFloat(xRateTmp[i], paritedUp1secRate);
                      break;
                    case 4:
                      paritedUp1secMsgs = StringUtils.parseFloat(xRateTmp[i], paritedUp1secMsgs);
                      break;
                    case 5:
                      upWakeInterVal = StringUtils.parseFloat(xRateTmp[i], upWakeInterVal);
                      break;
                    case 6:
                      maxDownBytes = StringUtils.parseFloat(xRateTmp[i], maxDownBytes);
                      break;
                    case 7:
                      downWakeInterval = StringUtils.parseFloat(xRateTmp[i], downWakeInterval);
                      break;
                    default:
                      break;
                  }
                }
              }
            }
            // The native side receives these in exactly this order, so new parameters must keep
            // the positions.
            final float[] measureArgs = {maxUpBytes, paritedUp10secRate,
                    maxUpMsgs, paritedUp1secRate,
                    paritedUp1secMsgs, upWakeInterVal,
                    maxDownBytes, downWakeInterval};

            // A non-numeric port makes parseInt throw, which the catch below reports as code 109.
            final int iResult = jniStartMeasure(callType, conKeyWork, hostName,
                    Integer.parseInt(port, 10),
                    NetworkType.getType(context),
                    measureArgs, pstrResult);
            // On success every non-empty pair is copied as is; a native key equal to an existing
            // one, such as "ret_status", overwrites it.
            if (iResult > 0) {
              map.put("ret_status", Status.Success.toString());
              map.put("ret_reason", Status.Success.toString());
              final int len = pstrResult.length;
              // Steps by two; the array length is forty, an even number, so i + 1 always stays in
              // range.
              for (int i = 0; i < len; i += 2) {
                final String str1 = pstrResult[i];
                String str2 = pstrResult[i + 1];
                if ((str1 == null || str2 == null) || (str1.isEmpty() || str2.isEmpty())) {
                  continue;
                }
                map.put(str1, str2);
              }
            } else {
              map.put("ret_status", Status.Error.toString());
              map.put("ret_reason", Status.Error.toString());

              final int len = pstrResult.length;
              for (int i = 0; i < len; i += 2) {
                final String str1 = pstrResult[i];
                final String str2 = pstrResult[i + 1];
                if ((str1 == null || str2 == null) || (str1.isEmpty() || str2.isEmpty())) {
                  continue;
                }
                // The native failure reason key is stored under "status", so native detail lands
                // where the RetryError code would go.
                if (str1.equalsIgnoreCase("ng_reason")) {
                  map.put("status", str2);
                } else {
                  map.put(str1, str2);
                }
              }
              // For -999 the generic Error reason and any native "ng_reason" status are kept; any
              // other result, such as -110, overrides them with the matching RetryError, here
              // "minus speed value" and status 110.
              if (iResult != -999) {
                final RetryError reason = RetryError.fromCode(-1 * iResult);
                map.put("ret_reason", reason.toString());
                map.put("status", String.valueOf(reason.code));
              }
            }
            reportResult(callback, map, callType);
          } catch (final Exception e) {
            try {
              map.put("ret_status", Status.Error.toString());
              map.put("ret_reason", RetryError.RetryErrorTypeNoReslutData.toString());
              map.put("status", String.valueOf(RetryError.RetryErrorTypeNoReslutData.code));
              reportResult(callback, map, callType);
            } catch (Exception e2) {
            }
          } finally {
            // Cleared only after reporting, because reportResult drops any result once busy is
            // false.
            busy = false;
          }
        }
      };
      final Thread thread = new Thread(runnable);
      // The worker runs one step above normal thread priority.
      thread.setPriority(Thread.NORM_PRIORITY + 1);
      // The handler ignores every throwable that escapes the worker.
      thread.setUncaughtExceptionHandler(new ExceptionHandler());
      thread.start();

    } catch (final Exception e) {
    }
  }

  public final class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
    }
  }

  private void reportResult(final MeasureCallback callback, final Map<String, String> map, final int callType) {
    try {
      // Results arriving while busy is false are dropped, and callback exceptions are swallowed so
      // they cannot break the worker's flow.
      if (busy && callback != null) {
        callback.onResult(map, callType);
      }
    } catch (Exception e) {

    }
  }

  /**
   * Builds the User-Agent as "DEVICE MODEL PRODUCT os.version(INCREMENTAL) SDK_INT"; if any part
   * throws, the text built so far is returned.
   */
  private static String getDeviceInfo() {
    StringBuilder sb = new StringBuilder();
    try {
      sb.append(android.os.Build.DEVICE);
      sb.append(" ");
      sb.append(android.os.Build.MODEL);
      sb.append(" ");
      sb.append(android.os.Build.PRODUCT);
      sb.append(" ");
      sb.append(System.getProperty("os.version"));
      sb.append("(");
      sb.append(android.os.Build.VERSION.INCREMENTAL);
      sb.append(")");
      sb.append(" ");
      sb.append(android.os.Build.VERSION.SDK_INT);
    } catch (Exception e) {

    }
    return sb.toString();
  }

  /**
   * Volatile so the worker's reset in its finally block is seen by the next caller that checks it.
   */
  private volatile boolean busy = false;
}
