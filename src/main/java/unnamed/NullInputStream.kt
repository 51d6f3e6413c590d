/*
 * An InputStream whose read, available and close all throw NullPointerException; only toString
 * works, returning a fixed description.
 */
package unnamed

import java.io.InputStream

class NullInputStream : InputStream() {
    override fun read(): Int {
        throw NullPointerException()
    }

    override fun read(
        b: ByteArray,
        off: Int,
        len: Int
    ): Int {
        throw NullPointerException()
    }

    override fun available(): Int {
        throw NullPointerException()
    }

    override fun close() {
        throw NullPointerException()
    }

    override fun toString(): String {
        return "null.asInputStream()"
    }
}
