/*
 * A Writer that accepts no output: the array write throws UnsupportedOperationException, and the
 * other operations also throw.
 */
package unnamed;

import java.io.Writer;

class NullWriter
        extends Writer {

    @Override
    public final void write(int c) {
        throw null;
    }

    @Override
    public final void write(char[] cbuf, int off, int len) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void flush() {
        throw null;
    }

    @Override
    public final void close() {
        throw null;
    }
}
