/*
 * Stand-in for the cloud storage SDK's hex conversions.
 */
package com.baidubce.util;

public class ConvertUtils {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** Hex digits to bytes. */
    public static byte[] a(char[] hex) {
        if (hex.length % 2 != 0) throw new IllegalArgumentException("odd number of hex digits");
        byte[] out = new byte[hex.length / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex[2 * i], 16);
            int lo = Character.digit(hex[2 * i + 1], 16);
            if (hi < 0 || lo < 0) throw new IllegalArgumentException("not a hex digit");
            out[i] = (byte) (hi << 4 | lo);
        }
        return out;
    }

    /** Bytes to lower-case hex digits. */
    public static char[] b(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[2 * i] = HEX[(data[i] >> 4) & 0xF];
            out[2 * i + 1] = HEX[data[i] & 0xF];
        }
        return out;
    }
}
