/*
 * Writes bytes straight into the channel's tail segment. writeWith hands a caller a ByteBuffer
 * over the free space, and writeBuffer copies a source buffer across as many segments as needed.
 * Both then advance the segment limit and the buffered size by the bytes written and call
 * afterWrite; writeBuffer flushes first.
 */
package unnamed

import java.nio.ByteBuffer

suspend inline fun ByteWriteChannel.writeWith(block: (ByteBuffer) -> Unit) {
    val view = writeBuffer.buffer
    val segment = view.writableSegment(1)
    val bytes = segment.data

    val startPosition = segment.limit
    // The view starts at the segment's limit, so position() minus startPosition is the count of
    // bytes written.
    val buffer = ByteBuffer.wrap(bytes, startPosition, bytes.size - startPosition)

    block(buffer)

    val size = buffer.position() - startPosition

    if (size == 1) {
        // fast-path
        segment.limit += size
        view.size += size.toLong()
    } else {
        if (size < 0 || size > segment.writableBytes) {
            error("Invalid number of bytes written: $size. Should be in 0..${segment.writableBytes}")
        }

        if (size != 0) {
            segment.limit += size
            view.size += size.toLong()
        } else {
            // Nothing was written, so an empty tail segment is recycled.
            if (segment.isEmpty()) {
                view.recycleTail()
            }
        }
    }

    afterWrite()
}

public suspend fun ByteWriteChannel.writeBuffer(src: ByteBuffer) {
    val sink = writeBuffer
    val view = sink.buffer
    var rc = src.remaining()

    while (rc > 0) {
        val segment = view.writableSegment(1)
        val buffer = segment.data

        val position = segment.limit
        // For example, with 10 bytes left and 4 free in the segment, this copies 4 and loops for
        // the other 6.
        val length = Math.min(rc, buffer.size - position)
        src.get(buffer, position, length)
        rc -= length

        if (length == 1) {
            segment.limit += length
            view.size += length.toLong()
            continue // fast-path 1
        }

        if (length < 0 || length > segment.writableBytes) {
            error("Invalid number of bytes written: $length. Should be in 0..${segment.writableBytes}")
        }

        if (length != 0) {
            segment.limit += length
            view.size += length.toLong()
        } else {
            if (segment.isEmpty()) {
                view.recycleTail()
            }
        }
    }

    sink.flush()
    afterWrite()
}
