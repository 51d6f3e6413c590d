/*
 * Stand-in for a request body over a stream that supports mark/reset.
 */
package com.baidubce.internal;

import java.io.IOException;
import java.io.InputStream;

public class RestartableResettableInputStream extends RestartableInputStream {
    private final InputStream in;

    public RestartableResettableInputStream(InputStream in) {
        this.in = in;
        in.mark(Integer.MAX_VALUE);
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
        try {
            in.reset();
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
