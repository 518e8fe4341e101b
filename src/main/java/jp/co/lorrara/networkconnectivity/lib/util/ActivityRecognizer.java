/*
 * Keeps the latest activity-recognition result in one process-wide instance; handleResult writes
 * it and readers use the public fields.
 */
package jp.co.lorrara.networkconnectivity.lib.util;

import android.content.Context;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.Date;

/**
 * 行動認識の最新結果(最も確からしい行動の種類、確度、時刻)を保持する.
 */
public final class ActivityRecognizer {

    private static final ActivityRecognizer instance = new ActivityRecognizer();

    /**
     * All three stay null until the first non-null result arrives.
     */
    public Date date;
    public Integer type;
    public Integer confidence;

    public static ActivityRecognizer getInstance() {
        return instance;
    }

    public synchronized void handleResult(Context context, ActivityRecognitionResult result) {
        // A null result keeps the previous values.
        if (result == null) {
            AppLog.log(context, "ActivityRecognizer", "result = null");
            return;
        }
        DetectedActivity activity = result.getMostProbableActivity();
        type = activity.getType();
        confidence = activity.getConfidence();
        // Uses the result's own timestamp in epoch milliseconds, not the time of handling.
        date = new Date(result.getTime());
    }

    private ActivityRecognizer() {
    }
}
