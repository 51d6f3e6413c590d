/*
 * A Source whose read clamps the requested count to Int range and wraps the free tail of the
 * sink's writable segment in a ByteBuffer.
 */
package unnamed

import java.nio.ByteBuffer

internal open class ByteChannelSource : Source {

    final override fun close() {
        throw NullPointerException()
    }

    final override fun read(sink: Buffer3, byteCount: Long): Long {
        // A zero or negative count returns 0 without touching the sink.
        if (byteCount <= 0L) return 0L

        // For example, 5_000_000_000 clamps to Int.MAX_VALUE.
        val maxToCopy = minOf(byteCount, Int.MAX_VALUE.toLong()).toInt()
        val segment = sink.writableSegment(1)
        val data = segment.data
        val limit = segment.limit
        ByteBuffer.wrap(data, limit, minOf(maxToCopy, data.size - limit))
        // No channel is attached, so reading always fails
        throw NullPointerException()
    }

    final override fun toString(): String = "ReadableByteChannelSource(null)"

}
