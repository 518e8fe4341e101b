package com.jalterel.data.crypto;

import android.util.Base64;

/**
 * Base64 text for the cipher's bytes, without line breaks.
 */
public final class Base64Codec {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }

    private Base64Codec() {
    }
}
