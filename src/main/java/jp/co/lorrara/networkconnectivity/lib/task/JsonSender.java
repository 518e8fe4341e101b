package jp.co.lorrara.networkconnectivity.lib.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import jp.co.lorrara.networkconnectivity.lib.NetworkConnectivity;
import jp.co.lorrara.networkconnectivity.lib.db.LifelogDatabase;
import jp.co.lorrara.networkconnectivity.lib.db.dto.ActionLog;
import jp.co.lorrara.networkconnectivity.lib.db.dto.LifelogInfo;
import jp.co.lorrara.networkconnectivity.lib.util.AppLog;
import jp.co.lorrara.networkconnectivity.lib.util.AppUtils;
import jp.co.lorrara.networkconnectivity.lib.util.ServerConfig;
import jp.co.lorrara.networkconnectivity.lib.util.SharedPrefs;

/**
 * 保存済みログが未送信上限に達したら、ヘッダを付けたJSONでサーバに送信し、HTTP 200 なら削除する.
 */
public class JsonSender implements Runnable {

    /** 保存したログ(ActionLogのJSON)のキー. */
    static final String LOG_KEY = "ACTION_LOG";
    /** 最後に組み立てた送信JSONのキー. getLifeAPIJson が読む. */
    static final String SENT_JSON_KEY = "LIFELOG_JSON_INFO";

    private final Context context;

    public JsonSender(Context context) {
        this.context = context;
    }

    static void store(Context context, ActionLog log) {
        LifelogDatabase.insert(context, LOG_KEY, log.toJson().toString());
    }

    /** setOnNetworkConnectivityListener で指定されたクラスに明示的ブロードキャストで通知する. */
    static void notifyListener(Context context, String action, String result, String data, int restCount) {
        String className = new SharedPrefs(context).getString("pref_on_network_connectivity_listener_key", null);
        if (TextUtils.isEmpty(className)) {
            return;
        }
        Intent intent = new Intent().setClassName(context, className)
                .putExtra(NetworkConnectivity.KEY_ON_NETWORK_CONNECTIVITY_LISTENER_ACTION, action)
                .putExtra(NetworkConnectivity.KEY_ON_NETWORK_CONNECTIVITY_LISTENER_RESULT_KEY, result)
                .putExtra(NetworkConnectivity.KEY_ON_NETWORK_CONNECTIVITY_LISTENER_DATA, data)
                .putExtra(NetworkConnectivity.KEY_ON_NETWORK_CONNECTIVITY_LISTENER_RESTCNT, restCount);
        context.sendBroadcast(intent);
    }

    @Override
    public void run() {
        SharedPrefs prefs = new SharedPrefs(context);
        if (prefs.getBoolean("pref_key_log_server_update_onoff", false)) {
            AppLog.log(context, "JsonSender", "paused");
            return;
        }
        List<LifelogInfo> logs = LifelogDatabase.findByKey(context, LOG_KEY);
        if (logs.isEmpty()) {
            notifyListener(context, NetworkConnectivity.KEY_ON_NETWORK_CONNECTIVITY_LISTENER_ACTION_SEND,
                    NetworkConnectivity.KEY_ON_NETWORK_CONNECTIVITY_LISTENER_RESULT_FINISH, null, 0);
            return;
        }
        if (logs.size() < ServerConfig.getLogUnsendLimit(context)) {
            return;
        }
        String serverUrl = ServerConfig.getServerUrl(context);
        int responseCode = -1;
        try {
            JSONObject head = new JSONObject()
                    .put("authenticationKey", ServerConfig.getAuthenticationKey(context))
                    .put("applicationName", prefs.getString("pref_application_name", null))
                    .put("deviceKey", prefs.getString("pref_key_lorrara_device_key", null))
                    .put("optInVersion", prefs.getString("pref_key_optin_version", null))
                    .put("appOptionInfo", prefs.getString("pref_key_speed_send_log_appptioninfo", null))
                    .put("haveAdvertisingId", prefs.getBoolean("pref_key_have_adverb_string", false))
                    .put("sessionId", AppUtils.getSessionId(context))
                    .put("fixedSessionId", ServerConfig.getFixedSessionId(context));
            JSONArray array = new JSONArray();
            for (LifelogInfo log : logs) {
                array.put(new JSONObject(log.value));
            }
            String json = new JSONObject().put("head", head).put("logs", array).toString();
            LifelogDatabase.deleteByKey(context, SENT_JSON_KEY);
            LifelogDatabase.insert(context, SENT_JSON_KEY, json);

            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes("UTF-8"));
            }
            responseCode = connection.getResponseCode();
            connection.disconnect();
        } catch (Exception e) {
            AppLog.logException(context, "JsonSender", "send failed", e);
        }
        if (responseCode == HttpURLConnection.HTTP_OK) {
            for (LifelogInfo log : logs) {
                LifelogDatabase.delete(context, log.id);
            }
            int rest = LifelogDatabase.findByKey(context, LOG_KEY).size();
            notifyListener(context, NetworkConnectivity.KEY_ON_NETWORK_CONNECTIVITY_LISTENER_ACTION_SEND, rest == 0
                            ? NetworkConnectivity.KEY_ON_NETWORK_CONNECTIVITY_LISTENER_RESULT_FINISH
                            : NetworkConnectivity.KEY_ON_NETWORK_CONNECTIVITY_LISTENER_RESULT_SUCCESS, serverUrl, rest);
        } else {
            notifyListener(context, NetworkConnectivity.KEY_ON_NETWORK_CONNECTIVITY_LISTENER_ACTION_SEND,
                    NetworkConnectivity.KEY_ON_NETWORK_CONNECTIVITY_LISTENER_RESULT_FAIL, serverUrl, logs.size());
        }
    }
}
