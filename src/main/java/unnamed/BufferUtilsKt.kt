/*
 * Extensions on BufferedSource: skipBytes requests the count, then skips and returns at most what
 * the buffer actually holds.
 */
package unnamed

import kotlin.math.min

internal fun BufferedSource.skipBytes(byteCount: Long): Long {
    request(byteCount)
    val skipped = min(byteCount, buffer.size)
    buffer.skip(skipped)
    return skipped
}

internal fun BufferedSource.bufferedSize(): Long = buffer.size
