package com.jalterel.data.crypto;

import com.jalterel.data.core.AppConstants;

import java.io.UnsupportedEncodingException;

/**
 * Static helpers that XOR bytes with a string key and carry the result as Base64 text. decrypt
 * reverses encrypt when both use the same key and matching charsets.
 */
public final class XorCipher {

    /**
     * Encode a string using the XOR Cipher technique.
     * Returns the encoded string.
     *
     * @param data String to encrypt.
     * @param key  Key to xor the data with.
     * @return Encoded encrypted string.
     * null if unable to use the charset.
     */
    public static String encrypt(String data, String key) {
        try {
            // A null data string throws NullPointerException here, outside the catch. Only an
            // unsupported charset yields null.
            return encrypt(data.getBytes(AppConstants.ENCRYPT_DATA_CHARSET), key);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Encode a byte[] using the XOR Cipher technique.
     * Returns the encoded string.
     *
     * @param data Incoming byte data to encrypt.
     * @param key  Key to xor the data with.
     * @return Encoded encrypted string, or null on failure.
     */
    public static String encrypt(byte[] data, String key) {
        // Any failure, including a null key or null data, is caught and reported as null rather
        // than thrown.
        try {
            // Encrypt data byte by byte using xorKey.
            byte[] result = xorWithKey(data, key.getBytes(AppConstants.ENCRYPT_KEY_CHARSET));

            // Return the xor'd result as an encoded string.
            return Base64Codec.encode(result);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * XORs every byte of a byte array with a single byte.
     *
     * @return Returns xor'd byte array or null.
     */
    private static byte[] xorWithByte(byte[] bytes, byte xorKeyByte) {
        byte[] result = null;
        try {
            // A null array throws inside the try and is turned into a null result.
            result = new byte[bytes.length];
            for (int i = 0; i < bytes.length; i++) {
                result[i] = (byte) (bytes[i] ^ xorKeyByte);
            }
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * XOR's byte array with each byte of the key in turn.
     */
    private static byte[] xorWithKey(byte[] data, byte[] xorWithKey) {
        byte[] xorBytes = data;
        for (int i = 0; i < xorWithKey.length; i++) {
            // Xor bytes
            xorBytes = xorWithByte(xorBytes, xorWithKey[i]);
        }
        return xorBytes;
    }


    /**
     * Decode an encoded string using the XOR Cipher technique.
     * Returns the decoded string.
     *
     * @param encodedData Encoded encrypted xor string.
     * @param key         Key to xor the data with.
     * @return The decrypted string, or null on failure.
     */
    public static String decrypt(String encodedData, String key) {
        try {
            // decode and xor.
            byte[] encrypted = Base64Codec.decode(encodedData);
            // XOR undoes itself, so running the same key over the decoded bytes restores the
            // original bytes.
            byte[] result = xorWithKey(encrypted, key.getBytes(AppConstants.DECRYPT_KEY_CHARSET));

            return new String(result, AppConstants.DECRYPT_RESULT_CHARSET);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
