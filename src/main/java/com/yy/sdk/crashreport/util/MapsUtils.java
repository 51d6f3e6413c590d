/*
 * Reads a whole file into a String. readStr depends on closeAllQuietly in its finally block to
 * release its streams without close errors escaping.
 */
package com.yy.sdk.crashreport.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MapsUtils {

    public static void closeAllQuietly(Closeable... closeables) {
        // A null array and null entries are skipped, so callers can pass streams that were never
        // opened.
        if (closeables == null) return;

        for (Closeable c : closeables) {
            if (c == null) continue;

            try {
                c.close();
            } catch (IOException e) {
                // do nothing
            }
        }
    }

    public static String readStr(File src) throws IOException {
        // A missing file yields an empty string rather than an exception.
        if (!src.exists()) return "";

        byte[] buff = new byte[1024 * 4];

        InputStream in = null;
        ByteArrayOutputStream baos = null;

        try {
            in = new BufferedInputStream(new FileInputStream(src));
            baos = new ByteArrayOutputStream();
            int readBytes = -1;
            while ((readBytes = in.read(buff)) != -1) {
                baos.write(buff, 0, readBytes);
            }

            // Bytes are decoded with the platform default charset.
            return new String(baos.toByteArray());
        } catch (IOException e) {
            throw e;
        } finally {
            // If opening the file threw, in and baos are still null and are skipped here.
            MapsUtils.closeAllQuietly(in, baos);
        }
    }

}
