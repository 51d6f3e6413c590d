/*
 * Wraps a RecyclableBufferedInputStream and forwards every InputStream call to it. An IOException
 * from a read or skip is stored in lastException before being rethrown, so the failure stays
 * readable after the call. stream must be assigned before any method runs, because none checks it.
 * POOL is one static deque shared by all instances.
 */
package unnamed;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;

public final class PooledInputStream extends InputStream {
    /**
     * Starts empty with initial capacity 0 and grows on demand.
     */
    public static final ArrayDeque<PooledInputStream> POOL;

    /**
     * Only read and skip set this field, and nothing here clears it, so it keeps the most recent
     * such failure.
     */
    public IOException lastException;

    public RecyclableBufferedInputStream stream;

    static {
        POOL = new ArrayDeque<>(0);
    }

    @Override
    public final int available() throws IOException {
        return this.stream.available();
    }

    @Override
    public final void close() throws IOException {
        this.stream.close();
    }

    @Override
    public final void mark(int i) {
        this.stream.mark(i);
    }

    @Override
    public final boolean markSupported() {
        return this.stream.markSupported();
    }

    @Override
    public final int read(byte[] bArr) throws IOException {
        try {
            return this.stream.read(bArr);
        } catch (IOException e) {
            this.lastException = e;
            throw e;
        }
    }

    @Override
    public final synchronized void reset() throws IOException {
        this.stream.reset();
    }

    @Override
    public final long skip(long j) throws IOException {
        try {
            return this.stream.skip(j);
        } catch (IOException e) {
            this.lastException = e;
            throw e;
        }
    }

    @Override
    public final int read() throws IOException {
        try {
            return this.stream.read();
        } catch (IOException e) {
            this.lastException = e;
            throw e;
        }
    }

    @Override
    public final int read(byte[] bArr, int i, int i2) throws IOException {
        try {
            return this.stream.read(bArr, i, i2);
        } catch (IOException e) {
            this.lastException = e;
            throw e;
        }
    }
}
