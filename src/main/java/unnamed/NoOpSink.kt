/*
 * Sink that never times out and holds no resources to release.
 */
package unnamed

import okio.Buffer
import okio.Sink
import okio.Timeout

/** A sink which skips bytes and does nothing if they are flushed. */
private class NoOpSink : Sink {
    override fun write(source: Buffer, byteCount: Long) {
        // Skipping consumes the bytes, so the caller's buffer drains as if they had been written.
        source.skip(byteCount)
    }

    override fun flush() {
    }

    override fun timeout(): Timeout = Timeout.NONE

    override fun close() {
    }
}
