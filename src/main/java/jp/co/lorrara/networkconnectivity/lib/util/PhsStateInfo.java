/*
 * Keeps one PhsStateInfo per process, which listens for PHS state result broadcasts when the
 * device has the android.net.PhsStateInfo class. getInstance creates the instance on the first
 * call and registers PhsStateReceiver for the result action. On each result broadcast the receiver
 * stores the parcelable extra in stateExtra. It then reads eight values from that extra through
 * reflection, using the private getters, wraps them in a PhsStateResult held in the result field,
 * and takes one listener from the queue. The getters fall back to -1 or an empty string when there
 * is no extra or a reflective call fails.
 */
package jp.co.lorrara.networkconnectivity.lib.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.reflect.Method;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * PHSの状態情報をブロードキャスト経由で取得するクラス
 *
 *             呼び出し元クラスでは getInstanceメソッドを呼び出してインスタンスを取得する。
 *             状態の各値は android.net.PhsStateInfo をリフレクションで呼び出して取得する。
 *
 */
public final class PhsStateInfo {

    /** Log tag. */
    private static String logTag = PhsStateReceiver.class.getSimpleName();

    /** Receiverを登録したかどうか. */
    private boolean registered = false;

    /** 情報取得オブジェクト. */
    private static PhsStateInfo instance = null;

    /** インテント定数(リクエストの際に必要). */
    static String requestAction = "com.android.phone.intent.GET_PHS_STATE";

    /** インテント定数(レスポンス待ちの際に必要). */
    private static String resultAction = "com.android.phone.intent.RESULT_PHS_STATE";

    /** インテント定数(Extra指定). */
    private static String extraState = "com.android.phone.extra.PHS_STATE.STATE";

    /** 広い範囲で利用するためのContext . */
    private Context context;

    /** レスポンス受取用. */
    private PhsStateReceiver receiver;

    /** 取得した値読み込み用. */
    private Object stateExtra;

    // リスナー用
    private final Queue<PhsStateListener> listeners = new ConcurrentLinkedQueue<PhsStateListener>();

    /** phs状態格納用. */
    private PhsStateResult result = null;

    // コンストラクタ
    private PhsStateInfo(Context context) {
        // The instance lives in a static field for the life of the process, so this context is
        // kept as long; the getInstance doc asks for the application context.
        this.context = context;
    }

    /**
     * インスタンスを取得する、引数はApplicationContext.
     *
     * @param context the context
     * @return phs info
     */
    public static PhsStateInfo getInstance(Context context) {

        // Later calls return the first instance and ignore their context argument.
        if (instance != null) {
            return instance;
        }

        // インスタンス化
        instance = new PhsStateInfo(context);

        // PHS対応端末か判定
        // The receiver is registered only when the PHS class exists on the device, and it is never
        // unregistered here.
        if (isPhsSupported()) {

            // BroadcastReceiver登録
            instance.registered = true;
            // PhsStateReceiver is an inner class, so it is created through the instance to reach
            // that instance's fields.
            instance.receiver = instance.new PhsStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(resultAction); // アクションをresult属性に限定
            // Uses the context held by the instance, so the receiver's registration is tied to
            // that context.
            instance.context.registerReceiver(instance.receiver, filter);

        } else {
            // Without the class, no receiver is created, stateExtra is never set and result stays
            // null.
            instance.registered = false;
        }
        return instance;
    }

    /**
     * android.net.PhsStateInfo クラスの有無を判定する.
     *
     * @return 判定結果をtrue/falseで返す。
     */
    private static boolean isPhsSupported() {

        // Starts true and becomes false if the class lookup throws, as when the platform lacks the
        // class.
        boolean isPhs = true;
        try {
            Class.forName("android.net.PhsStateInfo");
        } catch (Exception ex) {
            isPhs = false;
        }
        return isPhs;
    }

    /**
     * サービス状態を取得する.
     * @return サービス状態
     */
    private Integer getServiceState() {
        // Stays -1 when no broadcast has supplied an extra yet or when the reflective call throws;
        // the exception is logged.
        Integer state = -1;
        if (stateExtra != null) {
            try {
                Method m1 = Class.forName("android.net.PhsStateInfo")
                        .getMethod("getPhsServiceState");
                // The method is invoked on the stored extra, which has to be an instance of the
                // platform class for the call to succeed.
                state = (Integer) m1.invoke(stateExtra);
            } catch (Exception ex) {
                AppLog.logException(context, logTag, "", ex);
            }
        }

        return state;
    }

    /**
     * 通話状態を取得する.
     *
     * @return 通話可否状態
     */
    private Integer getCallState() {
        // Same lookup and -1 fallback as getServiceState, applied to the call state method.
        Integer callstate = -1;
        if (stateExtra != null) {
            try {
                Method m1 = Class.forName("android.net.PhsStateInfo")
                        .getMethod("getPhsCallState");
                callstate = (Integer) m1.invoke(stateExtra);
            } catch (Exception ex) {
                AppLog.logException(context, logTag, "", ex);
            }
        }
        return callstate;
    }

    /**
     * キャリアを取得する.
     *
     * @return キャリア
     */
    private String getCarrier() {
        // Empty when there is no extra; if the lookup, invoke or cast throws, the exception is
        // logged and the empty string is returned.
        String str = "";
        if (stateExtra != null) {
            try {
                Method m1 = Class.forName("android.net.PhsStateInfo")
                        .getMethod("getCarrier");
                str = (String) m1.invoke(stateExtra);
            } catch (Exception ex) {
                AppLog.logException(context, logTag, "", ex);
                str = "";
            }
        }
        return str;
    }

    /**
     * RSSIを取得する.
     * @return RSSI
     */
    private String getRssi() {
        String str = "";
        if (stateExtra != null) {
            try {
                Method m1 = Class.forName("android.net.PhsStateInfo")
                        .getMethod("getRssi");
                str = (String) m1.invoke(stateExtra);
            } catch (Exception ex) {
                AppLog.logException(context, logTag, "", ex);
                str = "";
            }
        }
        return str;
    }

    /**
     * スロットエラーを取得する.
     *
     * @return スロットエラー
     */
    private String getSlotError() {
        String str = "";
        if (stateExtra != null) {
            try {
                Method m1 = Class.forName("android.net.PhsStateInfo")
                        .getMethod("getSlotError");
                str = (String) m1.invoke(stateExtra);
            } catch (Exception ex) {
                AppLog.logException(context, logTag, "", ex);
                str = "";
            }
        }
        return str;
    }

    /**
     * 接続スロットを取得する.
     * @return 接続スロット
     */
    private String getConnectSlot() {
        String str = "";
        if (stateExtra != null) {
            try {
                Method m1 = Class.forName("android.net.PhsStateInfo")
                        .getMethod("getConnectSlot");
                str = (String) m1.invoke(stateExtra);
            } catch (Exception ex) {
                AppLog.logException(context, logTag, "", ex);
                str = "";
            }
        }
        return str;
    }

    /**
     * Redisted Csidを取得する.
     * @return Redisted Csid
     */
    private String getRedistedCsid() {
        String str = "";
        if (stateExtra != null) {
            try {
                Method m1 = Class.forName("android.net.PhsStateInfo")
                        .getMethod("getRedistedCsid");
                str = (String) m1.invoke(stateExtra);
            } catch (Exception ex) {
                AppLog.logException(context, logTag, "", ex);
                str = "";
            }
        }
        return str;
    }

    /**
     * 変調方式を取得する.
     * @return modulation type
     */
    private String getModulationType() {
        String str = "";
        if (stateExtra != null) {
            try {
                Method m1 = Class.forName("android.net.PhsStateInfo")
                        .getMethod("getMobulationType");
                // Looks up the platform method by the name getMobulationType; if no method of that
                // name exists, the lookup throws and an empty string is returned.
                str = (String) m1.invoke(stateExtra);
            } catch (Exception ex) {
                AppLog.logException(context, logTag, "", ex);
                str = "";
            }
        }
        return str;
    }

    /**
     * Created and registered only by getInstance; with no handler given at registration,
     * broadcasts are delivered on the main thread.
     */
    public class PhsStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // Logs through the outer instance's context rather than the context passed to
            // onReceive.
            AppLog.log(PhsStateInfo.this.context, logTag, "action=" + action);

            if (action.equals(resultAction)) {
                // Request the extra from the intent
                stateExtra = intent.getParcelableExtra(extraState);

                // The Integer results are unboxed into ints here; -1 marks a value that could not
                // be read.
                int callstate = getCallState();
                int servicestate = getServiceState();
                String carrier = getCarrier();
                String connectslot = getConnectSlot();
                String modulationtype = getModulationType();
                String redistedcsid = getRedistedCsid();
                String rssi = getRssi();
                String sloterror = getSlotError();

                // Each response replaces the previous result, and no earlier result is kept.
                result = new PhsStateResult(callstate, servicestate, carrier,
                        connectslot, modulationtype, redistedcsid, rssi,
                        sloterror);

                // One listener is removed per response, in the order listeners were added; the
                // concurrent queue lets adding and polling happen on different threads. A response
                // with an empty queue still updates result.
                PhsStateListener listener = listeners.poll(); // キューからリスナーの取り出し
                if (listener != null) {
                    AppLog.log(PhsStateInfo.this.context, logTag,
                            "_listener.onResultPhsState");

                }
            }

        }
    }

    /**
     * PHS状態の取得結果を受け取るリスナー.
     */
    public interface PhsStateListener {

    }

    /**
     * The Class PhsStateResult.
     */
    public final class PhsStateResult {

        /** 通話状態. */
        private int callState;
        /** サービスの状態. */
        private int serviceState;
        /** キャリアの名称. */
        private String carrier;
        /** 接続しているスロット. */
        private String connectSlot;
        /** 変調タイプ. */
        private String modulationType;
        /** Redisted CSID. */
        private String redistedCsid;
        /** RSSIレベル. */
        private String rssi;
        /** スロットエラー. */
        private String slotError;

        /**
         * 電話の回線状態保持用 コンストラクタ.
         *
         * @param callState
         * @param serviceState
         * @param carrier
         * @param connectSlot
         * @param modulationType
         * @param redistedCsid
         * @param rssi
         * @param slotError
         */
        public PhsStateResult(int callState,
                              int serviceState,
                              String carrier,
                              String connectSlot,
                              String modulationType,
                              String redistedCsid,
                              String rssi,
                              String slotError) {
            // Stores the values as given; an empty string or -1 here comes from a getter fallback.
            this.callState = callState;
            this.serviceState = serviceState;
            this.carrier = carrier;
            this.connectSlot = connectSlot;
            this.modulationType = modulationType;
            this.redistedCsid = redistedCsid;
            this.rssi = rssi;
            this.slotError = slotError;
        }
    }

}
