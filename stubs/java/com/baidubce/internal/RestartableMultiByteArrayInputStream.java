/*
 * Stand-in for a request body held in equal-sized chunks (b, each d bytes but the last), of total
 * length e; c is the read position.
 */
package com.baidubce.internal;

import java.util.List;

public class RestartableMultiByteArrayInputStream extends RestartableInputStream {
    public List<byte[]> b;
    public long c;
    public int d;
    public long e;

    @Override
    public int read() {
        if (c >= e) return -1;
        int v = b.get((int) (c / d))[(int) (c % d)] & 0xFF;
        c++;
        return v;
    }

    @Override
    public int read(byte[] buf, int off, int len) {
        if (c >= e) return -1;
        int n = (int) Math.min(len, e - c);
        for (int i = 0; i < n; i++) buf[off + i] = b.get((int) ((c + i) / d))[(int) ((c + i) % d)];
        c += n;
        return n;
    }

    @Override
    public void restart() {
        c = 0;
    }
}
