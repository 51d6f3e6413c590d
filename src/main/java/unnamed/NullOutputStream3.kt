/*
 * Provides an OutputStream whose write, flush and close calls all throw NullPointerException, and
 * whose toString reports null.asOutputStream().
 */
package unnamed

import java.io.OutputStream

internal class NullOutputStream3 : OutputStream() {
    override fun write(b: Int) {
        throw NullPointerException()
    }

    override fun write(b: ByteArray, off: Int, len: Int) {
        throw NullPointerException()
    }

    override fun flush() {
        throw NullPointerException()
    }

    override fun close() {
        throw NullPointerException()
    }

    override fun toString(): String = "null.asOutputStream()"
}
