/*
 * Decodes a string of hex digit pairs into bytes, accepting upper- and lower-case digits and
 * rejecting odd lengths or other characters with IllegalArgumentException.
 */
package com.velnenor.anytimetalk.core;

/**
 * Utility to convert a Hex format String to byte[].
 */
public class HexBinary {
    /**
     * Each pair gives one byte, high digit first: "0aF3" yields 0*16+10 = 10 and 15*16+3 = 243,
     * which is stored as the byte -13. An empty string yields an empty array.
     */
    public static byte[] hexToBytes(String hex) {
        int length = hex.length();
        if (length % 2 != 0) {
            throw new IllegalArgumentException("Hex binary needs to be even-length: " + hex);
        }

        byte[] out = new byte[length / 2];

        for (int i = 0; i < length; i += 2) {
            int high = hexDigitValue(hex.charAt(i));
            int low = hexDigitValue(hex.charAt(i + 1));
            if (high == -1 || low == -1) {
                throw new IllegalArgumentException("Illegal character for hexBinary: " + hex);
            }

            out[i / 2] = (byte) (high * 16 + low);
        }

        return out;
    }

    /**
     * Returns -1 for anything that is not a hex digit; hexToBytes turns that into an exception.
     */
    private static int hexDigitValue(char digit) {
        if ('0' <= digit && digit <= '9') {
            return digit - '0';
        }

        if ('A' <= digit && digit <= 'F') {
            return digit - 'A' + 10;
        }

        if ('a' <= digit && digit <= 'f') {
            return digit - 'a' + 10;
        }

        return -1;
    }
}
