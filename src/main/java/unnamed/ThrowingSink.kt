/*
 * Sink whose write returns for a zero byte count, sends negative counts to Checks.illegalArgument
 * and throws for positive ones; flush and timeout throw, and close does nothing.
 */
package unnamed

import okio.Timeout

class ThrowingSink : Sink {
    override fun write(source: Buffer?, byteCount: Long) {
        if (byteCount >= 0L) {
            if (byteCount == 0L) return
            val head = source!!.head!!
            if (byteCount <= 0L) throw NullPointerException()
            minOf(byteCount, (head.limit - head.pos).toLong())
            throw NullPointerException()
        }
        Checks.illegalArgument("byteCount < 0: $byteCount")
    }

    override fun flush() {
        throw NullPointerException()
    }

    override fun timeout(): Timeout {
        throw NullPointerException()
    }

    override fun close() {}
}
