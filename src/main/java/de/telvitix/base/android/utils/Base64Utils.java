package de.telvitix.base.android.utils;

import android.util.Base64;

/**
 * Util class to decode / encode base64.
 */
public class Base64Utils {

    /**
     * Decode the given string in base64 to a common string.
     *
     * @param string String that is encoded in base64.
     * @return The decoded string.
     */
    public static String decode(String string) {
        // Both the input bytes and the decoded String use the platform default charset.
        // Base64.DEFAULT accepts line breaks in the input.
        return new String(Base64.decode(string.getBytes(), Base64.DEFAULT));
    }

    /**
     * Encode the the given string in base64.
     *
     * @param string String that should encoded in base64.
     * @return String encoded in base64.
     */
    public static String encode(String string) {
        return encode(string.getBytes());
    }

    /**
     * See {@link #encode(byte[], int)}.
     */
    public static String encode(String string, int flags) {
        return encode(string.getBytes(), flags);
    }

    /**
     * See {@link #encode(byte[], int)}.
     */
    public static String encode(byte[] data) {
        // NO_WRAP keeps the output on one line, without the line breaks and trailing newline that
        // DEFAULT adds.
        return encode(data, Base64.NO_WRAP);
    }

    /**
     * See {@link #encode(byte[], int)}.
     */
    public static String encode(byte[] data, int flags) {
        return Base64.encodeToString(data, flags);
    }
}
