/*
 * Small string helpers of the media export log: surround puts a number between a prefix and a suffix,
 * so surround(3, "[", "]") gives "[3]".
 */
package unnamed;

public final class StringFormats {
    public static String surround(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }
}
