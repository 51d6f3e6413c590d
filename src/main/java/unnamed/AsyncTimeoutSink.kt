/*
 * Wraps another Sink so that each write, flush and close runs between timeout.enter and
 * timeout.exit. Large writes are split into chunks of at most 64 KiB, and each chunk is timed
 * separately.
 */
package unnamed

import java.io.IOException
import okio.Buffer

/** 对被包装 Sink 的每次写入、关闭和刷新施加超时。 */
class AsyncTimeoutSink(
  private val timeout: AsyncTimeout,
  private val sink: Sink
) : Sink {
  override fun write(source: Buffer, byteCount: Long) {
    checkOffsetAndCount(source.size, 0L, byteCount)

    var remaining = byteCount
    while (remaining > 0L) {
      // Count how much we can write in the next period. Will always be positive!
      var toWrite = 0L
      source.apply {
        var s = source.head!!
        // Sums whole segment sizes from the head until the total reaches 65536 or covers
        // remaining. For example, with 8192-byte segments and remaining 10000, the sum goes 8192
        // then 16384, so toWrite becomes 10000.
        while (toWrite < 65536L) {
          val segmentSize = s.limit - s.pos
          toWrite += segmentSize.toLong()
          if (toWrite < remaining) {
            s = s.next!!
          } else {
            toWrite = remaining
            break
          }
        }
      }

      // Emit one write. Only this section is subject to the timeout.
      timeout.enter()
      try {
        try {
          sink.write(source, toWrite)
        } catch (e: IOException) {
          // If the write fails with an IOException after the deadline has passed, it is wrapped as
          // the timeout exception with the original as its cause.
          throw if (timeout.exit()) timeout.newTimeoutException(e) else e
        }
      } catch (e: Throwable) {
        // Any other throwable also leaves the timeout through exit before it is rethrown.
        timeout.exit()
        throw e
      }
      // A write that succeeds after the deadline still fails, with a timeout exception that has no
      // cause.
      if (timeout.exit()) throw timeout.newTimeoutException(null)

      remaining -= toWrite
    }
  }

  override fun timeout() = timeout

  override fun close() {
    timeout.enter()
    try {
      try {
        sink.close()
      } catch (e: IOException) {
        throw if (timeout.exit()) timeout.newTimeoutException(e) else e
      }
    } catch (e: Throwable) {
      timeout.exit()
      throw e
    }
    if (timeout.exit()) throw timeout.newTimeoutException(null)
  }

  override fun flush() {
    timeout.enter()
    try {
      try {
        sink.flush()
      } catch (e: IOException) {
        throw if (timeout.exit()) timeout.newTimeoutException(e) else e
      }
    } catch (e: Throwable) {
      timeout.exit()
      throw e
    }
    if (timeout.exit()) throw timeout.newTimeoutException(null)
  }

  /** 返回具体包装载体的诊断描述。 */
  override fun toString() = "AsyncTimeout.sink($sink)"
}
