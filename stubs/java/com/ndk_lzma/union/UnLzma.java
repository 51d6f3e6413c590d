/*
 * Stand-in for the 7z/LZMA extractor library: it has no decoder, so extraction always fails (-1).
 */
package com.ndk_lzma.union;

public class UnLzma {
    public static int extract7z(String in, String out) {
        return -1;
    }
}
