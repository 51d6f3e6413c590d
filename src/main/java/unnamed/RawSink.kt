/*
 * A record sink with no underlying target. writeRecord checks byteCount against source.size and
 * rejects an empty buffer. Any positive write, and every flush and close, ends in a
 * NullPointerException.
 */
package unnamed

internal open class RawSink : RecordSink {

    final override fun writeRecord(source: Buffer3, byteCount: Long) {
        SinkChecks.checkByteCount(source.size, byteCount)
        // A byteCount of zero returns without touching the buffer.
        if (byteCount > 0L) {
            if (source.exhausted()) {
                Failures.fail("Buffer is empty")
                return
            }
            val head = source.head!!
            val pos = head.pos
            minOf(byteCount, (head.limit - pos).toLong())
            // The underlying sink is null.
            throw NullPointerException()
        }
    }

    final override fun flush() {
        throw NullPointerException()
    }

    final override fun close() {
        throw NullPointerException()
    }

    final override fun toString() = "RawSink(null)"
}
