/*
 * Shares one random-access resource among several readers, counting the open readers under a lock.
 * The real close runs only when the owner has been closed and no reader remains open. Each reader
 * keeps its own position and fills the sink's writable segments directly through readAt. Closing
 * the owner blocks new readers and size queries, and whichever of the owner or the last reader
 * closes later triggers doClose.
 */
package unnamed

import java.io.Closeable
import java.io.IOException
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

abstract class RandomAccessSource : Closeable {
    val lock = ReentrantLock()
    var closed = false
    /**
     * Readers handed out and not yet closed.
     */
    var openCount = 0

    @Throws(IOException::class)
    abstract fun doClose()
    @Throws(IOException::class)
    abstract fun computeSize(): Long
    abstract fun readAt(offset: Int, byteCount: Int, pos: Long, sink: ByteArray): Int
    
    fun newSource(position: Long): ReadableSource {
        lock.withLock {
            if (closed) throw IllegalStateException("closed")
            // Counted under the lock so a concurrent close sees this reader.
            openCount++
        }
        return PeekSource(this, position)
    }

    @Throws(IOException::class)
    fun size(): Long {
        lock.withLock {
            if (closed) throw IllegalStateException("closed")
        }
        return computeSize()
    }

    @Throws(IOException::class)
    override fun close() {
        val needClose = lock.withLock {
            // A repeated close returns early, so doClose runs at most once from this path.
            if (closed) return
            closed = true
            // The owner closes the resource itself only when no reader is open; otherwise the last
            // reader does.
            openCount == 0
        }
        if (needClose) doClose()
    }

    class PeekSource(val file: RandomAccessSource, var position: Long) : ReadableSource {
        var closed = false

        override fun readFrom(sink: Buffer2, byteCount: Long): Long {
            check(!closed) { "closed" }
            val pos = position
            if (byteCount < 0) throw IllegalArgumentException("byteCount < 0: $byteCount")
            val limit = pos + byteCount
            var currentPos: Long = pos
            // Stays byteCount unless the file ends early.
            var read = byteCount
            while (currentPos < limit) {
                val c = sink.writableSegment(1)
                // Reads no more than the tail segment can still hold and no more than remains;
                // with limit 8000 and 1000 left, it reads 192.
                val count = minOf(limit - currentPos, (8192 - c.limit).toLong()).toInt()
                val result: Int = file.readAt(c.limit, count, currentPos, c.data)
                // At end of file, an empty tail segment is popped and recycled, so the sink keeps
                // no blank segment.
                if (result == -1) {
                    if (c.pos == c.limit) {
                        sink.head = c.pop()
                        SegmentRecycler.recycle(c)
                    }
                    // Partial data returns its count; when nothing was read the result is -1 and
                    // the position stays unchanged.
                    if (currentPos != pos) {
                        read = currentPos - pos
                        break
                    }
                    read = -1
                    break
                } else {
                    c.limit += result
                    currentPos += result.toLong()
                    sink.size += result.toLong()
                }
            }
            if (read != -1L) position += read
            return read
        }

        override fun timeout(): IoTimeout {
            return IoTimeout.NONE
        }

        @Throws(IOException::class)
        override fun close() {
            if (closed) return
            closed = true
            file.lock.withLock {
                --file.openCount
                // Returning inside withLock still releases the lock; only the last reader, after
                // the owner has closed, reaches doClose.
                if (file.openCount != 0) return
                if (!file.closed) return
            }
            file.doClose()
        }
    }

    /**
     * Rejects writes and flushes as already closed, while close itself does nothing.
     */
    class ClosedSink : ByteSink {
        override fun write(source: Buffer2, byteCount: Long) {
            throw IllegalStateException("closed")
        }

        override fun flush() {
            throw IllegalStateException("closed")
        }

        override fun timeout(): IoTimeout {
            return IoTimeout.NONE
        }

        override fun close() {
        }
    }
}
