/*
 * Compresses the bytes written to it and appends the output straight into segments of a buffered
 * sink wrapped around the given buffer. write feeds each source segment to the Deflater, flush
 * forces a sync flush before flushing the sink, and close finishes the stream, ends the Deflater
 * and closes the sink.
 */
package unnamed

import java.io.IOException
import java.util.zip.Deflater

class DeflaterSink(sink: Buffer2, deflater: Deflater) : Sink {
    val sink: BufferedSinkImpl
    val deflater: Deflater
    var closed = false

    init {
        this.sink = BufferedSinkImpl(sink)
        this.deflater = deflater
    }

    /**
     * Copies bytes from [source] to this sink. As bytes are read from
     * [source] they are also written to the underlying Deflater, so that the corresponding
     * deflated bytes are written to [sink].
     *
     * @param source the buffer to read from.
     * @param byteCount the number of bytes to write.
     */
    @Throws(IOException::class)
    override fun write(source: Buffer2, byteCount: Long) {
        checkOffsetAndCount(source.size, 0, byteCount)
        var remaining = byteCount
        while (remaining > 0) {
            val head = source.head!!
            // At most one segment per pass: with byteCount 10000 and a head holding 8192 bytes,
            // the first pass takes 8192 and the next takes 1808 from the following segment.
            val toDeflate = minOf(remaining, (head.limit - head.pos).toLong()).toInt()
            deflater.setInput(head.data, head.pos, toDeflate)
            deflate(false)
            source.size -= toDeflate.toLong()
            head.pos += toDeflate
            if (head.pos == head.limit) {
                source.head = head.pop()
                SegmentPool.recycle(head)
            }
            remaining -= toDeflate.toLong()
        }
        // Clears the Deflater's input so that it keeps no reference to a segment array that may
        // already be back in SegmentPool.
        deflater.setInput(EmptyByteArrayHolder.EMPTY, 0, 0)
    }

    /**
     * Deflates all the bytes that can be deflated. Call this at every write operation and after
     * finishing the deflated stream.
     *
     *
     * This is like `DeflaterOutputStream.deflate()`, but it uses [sink]'s
     * buffer directly without a copy.
     */
    @Throws(IOException::class)
    fun deflate(syncFlush: Boolean) {
        val buffer = sink.buffer
        while (true) {
            // Output lands right after the tail segment's limit, up to its 8192-byte capacity;
            // writableSegment(1) supplies a fresh segment once the tail is full.
            val s = buffer.writableSegment(1)

            // 8192 is the capacity of a segment
            val result = try {
                if (syncFlush) {
                    deflater.deflate(s.data, s.limit, 8192 - s.limit, Deflater.SYNC_FLUSH)
                } else {
                    deflater.deflate(s.data, s.limit, 8192 - s.limit)
                }
            } catch (e: NullPointerException) {
                // Deflater reports use after end() as NullPointerException; rewrapping it gives
                // callers a single IOException type to handle.
                throw IOException("Deflater already closed", e)
            }

            if (result > 0) {
                s.limit += result
                buffer.size += result.toLong()
                sink.emitCompleteSegments()
            } else if (deflater.needsInput()) {
                // A segment that writableSegment supplied but that stayed empty is unlinked and
                // recycled, so the buffer never keeps an empty tail.
                if (s.pos == s.limit) {
                    buffer.head = s.pop()
                    SegmentPool.recycle(s)
                }
                return
            }
        }
    }

    override fun timeout(): Timeout {
        return sink.sink.timeout()
    }

    /**
     * When this stream finishes writing deflated data, it has to write additional bytes to end the
     * deflated data stream.
     */
    @Throws(IOException::class)
    override fun close() {
        if (closed) return

        // Emit deflated data to the underlying sink. If this fails, we still need
        // to close the deflater and the sink; otherwise we risk leaking resources.
        var thrown: Throwable? = null
        try {
            deflater.finish()
            deflate(false)
        } catch (e: Throwable) {
            thrown = e
        }

        try {
            deflater.end()
        } catch (e: Throwable) {
            if (thrown == null) thrown = e
        }

        try {
            sink.close()
        } catch (e: Throwable) {
            if (thrown == null) thrown = e
        }

        // Set even when a step failed, so a second close returns at once instead of ending the
        // Deflater twice.
        closed = true

        if (thrown != null) throw thrown
    }

    @Throws(IOException::class)
    override fun flush() {
        deflate(true)
        sink.flush()
    }

    override fun toString(): String {
        return "DeflaterSink(" + sink + ")"
    }
}
