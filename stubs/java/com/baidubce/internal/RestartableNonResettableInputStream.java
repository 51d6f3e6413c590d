/*
 * Stand-in for a request body over a plain stream: it is sent once, so it cannot be restarted.
 */
package com.baidubce.internal;

import java.io.IOException;
import java.io.InputStream;

public class RestartableNonResettableInputStream extends RestartableInputStream {
    private final InputStream in;

    public RestartableNonResettableInputStream(InputStream in, int bufferSize) {
        this.in = in;
    }

    @Override
    public int read() throws IOException {
        return in.read();
    }

    @Override
    public int read(byte[] buf, int off, int len) throws IOException {
        return in.read(buf, off, len);
    }

    @Override
    public void restart() {
        throw new IllegalStateException("stream cannot be restarted");
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
