/*
 * Decompresses bytes read from a source into a sink using a java.util.zip.Inflater. M calls
 * readOrInflate repeatedly until bytes come out, the inflater finishes or needs a dictionary, or
 * the source runs dry. readOrInflate hands the source's head segment to the inflater directly,
 * then skips only the consumed bytes so the rest stay in the source. close ends the inflater once,
 * then closes the source.
 */
package unnamed

import java.io.EOFException
import java.io.IOException
import java.util.zip.DataFormatException
import java.util.zip.Inflater

class InflaterSource internal constructor(
    private val source: tv3,
    private val inflater: Inflater,
) : fk4 {
    private var closed = false

    /** Number of bytes of the source's head segment currently handed to the inflater. */
    private var bufferedBytes = 0

    override fun M(sink: ll, byteCount: Long): Long {
        while (true) {
            val result = readOrInflate(sink, byteCount)
            when {
                result > 0 -> return result
                // An empty result from a finished inflater marks end of stream, and needing a
                // preset dictionary is also reported as -1.
                inflater.finished() || inflater.needsDictionary() -> return -1L
                // The inflater still wants input but the source has none, so the compressed data
                // was cut short.
                source.G() -> throw EOFException("source exhausted prematurely")
                else -> continue
            }
        }
    }

    fun readOrInflate(sink: ll, byteCount: Long): Long {
        when {
            byteCount < 0L -> throw IllegalArgumentException("byteCount < 0: $byteCount")
            closed -> throw IllegalStateException("closed")
            byteCount == 0L -> return 0L
        }

        try {
            val segment = sink.h0(1)
            // Caps output at the room left in an 8192-byte segment; e.g. c = 8000 allows at most
            // 192 bytes.
            val maxBytesToWrite = minOf(byteCount, (8192 - segment.c).toLong()).toInt()
            if (inflater.needsInput() && !source.G()) {
                val head: hb4 = source.b.a_4!!
                bufferedBytes = head.c - head.b
                inflater.setInput(head.a, head.b, bufferedBytes)
            }
            val bytesInflated = inflater.inflate(segment.a, segment.c, maxBytesToWrite)
            if (bufferedBytes != 0) {
                // remaining counts unconsumed input; e.g. 100 buffered with 30 remaining skips 70
                // from the source and leaves 30 tracked.
                val toRelease = bufferedBytes - inflater.remaining
                bufferedBytes -= toRelease
                source.skip(toRelease.toLong())
            }

            if (bytesInflated > 0) {
                segment.c += bytesInflated
                sink.b += bytesInflated
                return bytesInflated.toLong()
            }

            if (segment.b == segment.c) {
                // We allocated a tail segment, but didn't end up needing it. Recycle!
                sink.a_4 = segment.a()
                kb4.a(segment)
            }

            return 0L
        } catch (e: DataFormatException) {
            throw IOException(e)
        }
    }

    override fun c(): fw4 = source.a_4.c()

    override fun close() {
        if (closed) return
        inflater.end()
        closed = true
        source.close()
    }
}
