/*
 * Stand-in for the cloud storage SDK's stream that computes the MD5 (a) of what is read through it.
 */
package com.baidubce.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5DigestCalculatingInputStream extends FilterInputStream {
    public final MessageDigest a;

    public MD5DigestCalculatingInputStream(InputStream in) throws NoSuchAlgorithmException {
        super(in);
        a = MessageDigest.getInstance("MD5");
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        if (b >= 0) a.update((byte) b);
        return b;
    }

    @Override
    public int read(byte[] buf, int off, int len) throws IOException {
        int n = super.read(buf, off, len);
        if (n > 0) a.update(buf, off, n);
        return n;
    }

    @Override
    public boolean markSupported() {
        return false;
    }
}
