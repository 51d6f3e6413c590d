/*
 * Stands in for the yfile file-store SDK (a native store for packed effect resources). This
 * replacement works on the plain file system: directories and files are looked up directly, and a "special" file is the first file under a directory whose name
 * carries the given symbol.
 */
package com.yy.yfile;

import android.content.Context;

import java.io.File;

public class YFileImpl {
    public static void init(Context context, String root, String tag) {
        // Plain files: nothing to open or unpack.
    }

    public static void unpack(String outDir, String packedPath, String key, String key2) {
        // Plain files: nothing to unpack.
    }

    public static boolean exitDir(String path) {
        return path != null && new File(path).isDirectory();
    }

    public static boolean exitFile(String path) {
        return path != null && new File(path).isFile();
    }

    public static String getSpecialFileBySymbol(String dirPath, String symbol) {
        File[] files = dirPath == null ? null : new File(dirPath).listFiles();
        if (files == null) {
            return null;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                String found = getSpecialFileBySymbol(file.getAbsolutePath(), symbol);
                if (found != null) {
                    return found;
                }
            } else if (file.getName().contains(symbol)) {
                return file.getAbsolutePath();
            }
        }
        return null;
    }
}
