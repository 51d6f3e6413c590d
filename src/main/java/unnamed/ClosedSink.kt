/*
 * A Sink that accepts nothing. write checks byteCount against the source size and then always
 * throws "closed". close does nothing, and flush and timeout always throw.
 */
package unnamed

import okio.Buffer

internal class ClosedSink : Sink {
    override fun write(source: Buffer, byteCount: Long) {
        ByteUtils.checkOffsetAndCount(source.size, 0L, byteCount)
        throw IllegalStateException("closed")
    }

    override fun flush() = throw NullPointerException()

    override fun close() {
    }

    override fun timeout(): Timeout = throw NullPointerException()
}
