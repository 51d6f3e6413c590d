/*
 * Reads an InputStream into the sink's tail segment, copying no more than fits, and calls the
 * timeout's f before each read. At end of stream it returns -1 and gives an unused tail segment
 * back through kb4.a; close closes the stream.
 */
package unnamed

import java.io.IOException
import java.io.InputStream

private open class InputStreamSource(
    private val input: InputStream,
    private val timeout: fw4,
) : fk4 {
    override fun M(sink: ll, byteCount: Long): Long {
        when {
            byteCount == 0L -> return 0L
            byteCount < 0 -> throw IllegalArgumentException("byteCount < 0: $byteCount")
        }

        try {
            timeout.f()
            val tail = sink.h0(1)
            val maxToCopy = minOf(byteCount, (8192 - tail.c).toLong()).toInt()
            val bytesRead = input.read(tail.a, tail.c, maxToCopy)
            if (bytesRead == -1) {
                if (tail.b == tail.c) {
                    // We allocated a tail segment, but didn't end up needing it. Recycle!
                    sink.a_4 = tail.a()
                    kb4.a(tail)
                }
                return -1L
            }
            tail.c += bytesRead
            sink.b += bytesRead.toLong()
            return bytesRead.toLong()
        } catch (e: AssertionError) {
            // Only AssertionErrors that y93.a accepts become IOExceptions; others are rethrown
            // unchanged.
            if (y93.a(e)) throw IOException(e) else throw e
        }
    }

    override fun c(): fw4 = timeout

    @Throws(IOException::class)
    override fun close() {
        input.close()
    }

    override fun toString(): String = "source($input)"
}
