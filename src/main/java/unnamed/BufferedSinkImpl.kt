/*
 * Collects writes in an in-memory Buffer2 and forwards them to the wrapped sink in whole segments.
 * Each write method first checks closed, appends to buffer, then calls emitCompleteSegments. That
 * call hands the sink everything except a tail segment that can still take more bytes. emit and
 * flush push the whole buffer; flush also flushes the sink. close writes whatever is left, closes
 * the sink and sets closed. After that, the write methods report "closed" through
 * Errors.throwIllegalStateException.
 */
package unnamed

import java.nio.ByteBuffer
import okio.ByteString

class BufferedSinkImpl(
    @JvmField val sink: Sink
) : Options3 {
    /**
     * Only close sets this. Every write, emit and flush checks it first, while close turns into a
     * no-op once it is set.
     */
    @JvmField var closed = false
    /**
     * Holds the bytes the sink has not taken yet. getBuffer and buffered return this same object,
     * so callers can write into it directly.
     */
    @JvmField val buffer = Buffer2()

    override fun writeBytes(byteCount: Int, source: ByteArray): Options3? {
        if (!closed) {
            buffer.write(source, 0, byteCount)
            emitCompleteSegments()
            return this
        }
        Errors.throwIllegalStateException("closed")
        return null
    }

    override fun writeShort(value: Int): Options3? {
        if (!closed) {
            buffer.appendShort(value)
            emitCompleteSegments()
            return this
        }
        Errors.throwIllegalStateException("closed")
        return null
    }

    override fun writeDecimalLong(value: Long): Options3? {
        if (!closed) {
            buffer.appendDecimalLong(value)
            emitCompleteSegments()
            return this
        }
        Errors.throwIllegalStateException("closed")
        return null
    }

    override fun writeByteString(byteString: ByteString): Options3? {
        if (!closed) {
            buffer.appendByteString(byteString)
            emitCompleteSegments()
            return this
        }
        Errors.throwIllegalStateException("closed")
        return null
    }

    override fun write(source: Buffer2, byteCount: Long) {
        if (!closed) {
            buffer.write(source, byteCount)
            emitCompleteSegments()
        } else {
            Errors.throwIllegalStateException("closed")
        }
    }

    // Writes everything except a partially filled tail segment that can still take more bytes.
    override fun emitCompleteSegments(): Options3? {
        if (!closed) {
            var bufferLength = buffer.size
            if (bufferLength == 0L) {
                bufferLength = 0L
            } else {
                // The tail segment is reached as head's prev. Size is nonzero here, so head
                // exists.
                val tail = buffer.head!!.prev!!
                // The tail is held back only if it is not full (limit below 8192) and this buffer
                // owns it, so later writes can still fill it.
                if (tail.limit < 8192 && tail.owner) {
                    // Example: size 10000 with tail pos 0 and limit 1808 gives 10000 - 1808 =
                    // 8192, so one full segment goes to the sink.
                    bufferLength -= (tail.limit - tail.pos).toLong()
                }
            }
            if (bufferLength > 0L) {
                sink.write(buffer, bufferLength)
            }
            return this
        }
        Errors.throwIllegalStateException("closed")
        return null
    }

    override fun write(byteBuffer: ByteBuffer): Int {
        if (!closed) {
            // Returns the count from buffer.write, or 0 once closed.
            val r = buffer.write(byteBuffer)
            emitCompleteSegments()
            return r
        }
        Errors.throwIllegalStateException("closed")
        return 0
    }

    override fun write(source: ByteArray): Options3? {
        if (!closed) {
            val byteCount = source.size
            buffer.write(source, 0, byteCount)
            emitCompleteSegments()
            return this
        }
        Errors.throwIllegalStateException("closed")
        return null
    }

    override fun writeLong(value: Long): Options3? {
        if (!closed) {
            buffer.appendLong(value)
            return emitCompleteSegments()
        }
        Errors.throwIllegalStateException("closed")
        return null
    }

    override fun writeUtf8(string: String): Options3? {
        if (!closed) {
            buffer.appendUtf8(string)
            return emitCompleteSegments()
        }
        Errors.throwIllegalStateException("closed")
        return null
    }

    override fun writeInt(value: Int): Options3? {
        if (!closed) {
            buffer.appendInt(value)
            return emitCompleteSegments()
        }
        Errors.throwIllegalStateException("closed")
        return null
    }

    override fun writeByte(value: Int): Options3? {
        if (!closed) {
            buffer.appendByte(value)
            return emitCompleteSegments()
        }
        Errors.throwIllegalStateException("closed")
        return null
    }

    override fun timeout(): Timeout {
        return sink.timeout()
    }

    /**
     * The sink is closed even if the final write failed. When both steps throw, the write's
     * exception is the one rethrown. closed is set before the rethrow, so a second close does
     * nothing.
     */
    override fun close() {
        if (!closed) {
            var thrown: Throwable? = null
            try {
                val size = buffer.size
                if (size > 0L) {
                    sink.write(buffer, size)
                }
            } catch (e: Throwable) {
                thrown = e
            }
            try {
                sink.close()
            } catch (e: Throwable) {
                if (thrown == null) {
                    thrown = e
                }
            }
            closed = true
            if (thrown != null) throw thrown
        }
    }

    /**
     * Unlike emitCompleteSegments, this sends the partial tail too, then flushes the sink.
     */
    override fun flush() {
        if (!closed) {
            val size = buffer.size
            if (size > 0L) sink.write(buffer, size)
            sink.flush()
        } else {
            Errors.throwIllegalStateException("closed")
        }
    }

    override fun getBuffer(): Buffer2 {
        return buffer
    }

    override fun buffered(): Buffer2 {
        return buffer
    }

    override fun isOpen(): Boolean = !closed

    /**
     * Sends the whole buffer, tail included, but does not flush the sink.
     */
    override fun emit(): Options3? {
        if (!closed) {
            val bufferLength = buffer.size
            if (bufferLength > 0L) sink.write(buffer, bufferLength)
            return this
        }
        Errors.throwIllegalStateException("closed")
        return null
    }

    /**
     * Does not check closed. It returns the total number of bytes moved and emits complete
     * segments after each read.
     */
    override fun readAllFrom(source: ReadableSource?): Long {
        var totalBytesRead: Long = 0
        while (true) {
            // Source must be a ReadableSourceImpl. Each read asks for up to 8192 bytes, and -1
            // ends the loop.
            val readCount = (source as ReadableSourceImpl).readFrom(buffer, 8192L)
            if (readCount == -1L) break
            totalBytesRead += readCount
            emitCompleteSegments()
        }
        return totalBytesRead
    }

    override fun toString(): String {
        return "buffer($sink)"
    }
}
