/*
 * Stand-in for the cloud storage SDK's content hash: SHA-256 of a whole stream.
 */
package com.baidubce.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
    public static byte[] a(InputStream in) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) digest.update(buf, 0, n);
        return digest.digest();
    }
}
