/*
 * Stands in for the update library's native bsdiff patcher, which can't be had here: no patch is
 * applied and every call answers failure (-1), so the update falls back to the full package.
 */
package com.yy.patch;

public class YYPatch {
    public static int patch(String oldFilePath, String newFilePath, String patchFilePath) {
        return -1;
    }
}
