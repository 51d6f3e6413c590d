/*
 * A Closeable, Flushable contract whose write takes byteCount from a Buffer and which exposes a
 * Timeout.
 */
package unnamed

import java.io.Closeable
import java.io.Flushable
import okio.Buffer
import okio.Timeout

interface Sink : Closeable, Flushable {
    fun write(source: Buffer, byteCount: Long)

    override fun flush()

    fun timeout(): Timeout

    override fun close()
}
