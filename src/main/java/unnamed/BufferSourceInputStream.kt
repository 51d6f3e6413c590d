/*
 * Adapts a buffered source into a java.io InputStream. Every read first checks that the source is
 * open. It refills the source's shared buffer from upstream, up to 8192 bytes at a time, only when
 * that buffer is empty, and then serves bytes from the buffer. transferTo drains whole buffered
 * segments straight into the output stream and returns each used-up segment to the pool. Closing
 * the stream closes the source.
 */
package unnamed

import java.io.InputStream
import java.io.OutputStream

internal class BufferSourceInputStream(val source: BufferedSource3): InputStream() {
    override fun read(): Int {
        val buffer = source.buffer
        check(!source.closed) { "closed" }
        // Upstream is read only when nothing is buffered, and -1 is returned only when upstream is
        // also exhausted.
        if (buffer.size == 0L && source.upstream.read(buffer, 8192L) == -1L) return -1
        // Masking with 0xff maps the signed byte into 0..255, so a stored byte of -1 comes back as
        // 255 and is not mistaken for end of stream.
        return buffer.readByte().toInt() and 0xff
    }

    override fun read(bytes: ByteArray, offset: Int, byteCount: Int): Int {
        val buffer = source.buffer
        check(!source.closed) { "closed" }
        checkOffsetAndCount(bytes.size.toLong(), offset.toLong(), byteCount.toLong())
        if (buffer.size == 0L && source.upstream.read(buffer, 8192L) == -1L) return -1
        return buffer.read(bytes, offset, byteCount)
    }


    override fun transferTo(out: OutputStream): Long {
        val buffer = source.buffer
        check(!source.closed) { "closed" }
        var bytesCopied = 0L
        while(true) {
            if (buffer.size == 0L && source.upstream.read(buffer, 8192L) == -1L) break
            val byteCount = buffer.size
            bytesCopied+=byteCount
            var s = buffer.head
            checkOffsetAndCount(byteCount, 0, byteCount)
            var remainingByteCount = byteCount
            while (remainingByteCount > 0L) {
                // Each write copies at most the unread span of the current segment, limit minus
                // pos.
                val toCopy = minOf(remainingByteCount, (s!!.limit - s.pos).toLong()).toInt()
                out.write(s.data, s.pos, toCopy)

                s.pos += toCopy
                buffer.size -= toCopy.toLong()
                remainingByteCount -= toCopy.toLong()

                // A fully read segment is unlinked, head moves to the next segment, and the old
                // one goes back to SegmentPool.
                if (s.pos == s.limit) {
                    val toRecycle = s
                    s = s.pop()
                    buffer.head = s
                    SegmentPool.recycle(toRecycle)
                }
            }
        }
        return bytesCopied
    }

    override fun available(): Int {
        check(!source.closed) { "closed" }
        // Counts only bytes already buffered, never upstream, clamped because the buffer size is a
        // Long.
        return minOf(source.buffer.size, Int.MAX_VALUE.toLong()).toInt()
    }

    override fun close() = source.close()

    override fun toString() = "${source}.inputStream()"
}
