/*
 * Stand-in for a request body read from a file (b), through stream c.
 */
package com.baidubce.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class RestartableFileInputStream extends RestartableInputStream {
    public File b;
    public FileInputStream c;

    @Override
    public int read() throws IOException {
        return c.read();
    }

    @Override
    public int read(byte[] buf, int off, int len) throws IOException {
        return c.read(buf, off, len);
    }

    @Override
    public void restart() {
        try {
            c.close();
            c = new FileInputStream(b);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public void close() throws IOException {
        c.close();
    }
}
