/*
 * Wraps a source so each read and close runs between timeout.enter() and timeout.exit(), which
 * turns a call that outlived its deadline into the timeout's exception.
 */
package unnamed

import java.io.IOException
import okio.AsyncTimeout
import okio.InputStreamSource
import okio.Timeout

class TimeoutSource(val timeout: AsyncTimeout, val source: ReadableSource) : ReadableSource {
    override fun readFrom(sink: Buffer2, byteCount: Long): Long {
        val source = source
        val timeout = timeout
        timeout.enter()
        val result = try {
            try {
                (source as InputStreamSource).readFrom(sink, byteCount)
            } catch (e: IOException) {
                // An IOException raised after the deadline fired becomes a timeout exception with
                // the original as cause; otherwise it is rethrown unchanged.
                throw if (timeout.exit()) timeout.newTimeoutException(e) else e
            }
        } catch (e: Throwable) {
            timeout.exit()
            throw e
        }
        // A read that succeeded is still rejected if the deadline passed while it ran.
        if (timeout.exit()) {
            throw timeout.newTimeoutException(null)
        }
        return result
    }

    override fun timeout(): Timeout = timeout

    override fun close() {
        val source = source
        val timeout = timeout
        timeout.enter()
        try {
            try {
                (source as InputStreamSource).close()
            } catch (e: IOException) {
                throw if (timeout.exit()) timeout.newTimeoutException(e) else e
            }
        } catch (e: Throwable) {
            timeout.exit()
            throw e
        }
        if (timeout.exit()) {
            throw timeout.newTimeoutException(null)
        }
    }

    override fun toString() = "AsyncTimeout.source($source)"
}
