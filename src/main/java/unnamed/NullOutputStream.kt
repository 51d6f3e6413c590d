/*
 * Output stream stub whose two write overloads always throw NullPointerException, whatever the
 * arguments. Any write fails at once, even one of zero bytes.
 */
package unnamed

import java.io.OutputStream

/**
 * An [OutputStream] whose [close] and [flush] do nothing; writing to it throws.
 */
class NullOutputStream : OutputStream() {
    override fun close() {}

    override fun flush() {}

    override fun write(b: Int) {
        throw NullPointerException()
    }

    override fun write(b: ByteArray, off: Int, len: Int) {
        throw NullPointerException()
    }

    override fun toString(): String = "null.outputStream()"
}
