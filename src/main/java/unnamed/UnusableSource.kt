/*
 * Every operation fails: getTimeout and close throw NullPointerException.
 */
package unnamed

import okio.Timeout

/**
 * 不可用的 Source 实现：读取时总是报告已关闭。
 */
class UnusableSource : ReadableSource {
    override fun readFrom(sink: Buffer, byteCount: Long): Long {
        // A negative byteCount fails with IllegalArgumentException before the closed error is
        // raised.
        require(byteCount >= 0L) { "byteCount < 0: $byteCount" }
        error("closed")
    }

    override fun getTimeout(): Timeout {
        throw NullPointerException()
    }

    override fun close() {
        throw NullPointerException()
    }
}
