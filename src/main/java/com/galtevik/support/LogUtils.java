package com.galtevik.support;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "QrMaker";

    public static void i(String message) {
        Log.i(TAG, message);
    }
}
