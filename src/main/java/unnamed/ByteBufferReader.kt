/*
 * Copies bytes from a Source's head segment into a ByteBuffer, and returns -1 when the source is
 * exhausted.
 */
package unnamed

import java.nio.ByteBuffer

import kotlin.math.min

object ByteBufferReader {
    @JvmStatic
    fun Source.readIntoBuffer(buffer: ByteBuffer): Int {
        if (exhausted()) return -1

        require(!exhausted()) { "Buffer is empty" }
        val segment = head!!
        val data = segment.data
        val from = segment.pos
        val to = segment.limit
        // At most one segment is read per call: with 100 bytes of room and 30 bytes in the head
        // segment, 30 are copied, skipped and returned.
        val position = min(buffer.remaining(), to - from)

        buffer.put(data, from, position)
        // A buffer with no room left copies nothing, consumes no input and returns 0.
        if (position == 0) return position

        check(position >= 0) { "Returned negative read bytes count" }
        check(position <= segment.readableBytes()) { "Returned too many bytes" }
        skip(position.toLong())

        return position
    }
}
