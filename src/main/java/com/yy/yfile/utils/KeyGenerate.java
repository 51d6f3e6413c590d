/*
 * Computes one check character. Each char code is weighted by its 1-based position, or by its
 * reversed position when reverse is nonzero. The weighted codes are summed and taken modulo 62
 * into alphabet.
 */
package com.yy.yfile.utils;

public class KeyGenerate {
    public static final char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".toCharArray();

    public static char weightedCharChecksum(char[] chars, int length, int reverse) {
        int sum = 0;

        for(int index = 0; index < length; ++index) {
            if (reverse != 0) {
                sum += chars[index] * (length - index);
            } else {
                sum += chars[index] * (index + 1);
            }
        }
        // For example, "AB" forward gives 65*1+66*2=197, and 197%62=11, which picks 'L'.
        return alphabet[sum % alphabet.length];
    }

}
