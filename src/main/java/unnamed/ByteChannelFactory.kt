/*
 * Writes every byte of the array into a new Buffer3 and returns that buffer wrapped in
 * io.ktor.utils.io.p.
 */
package unnamed

import io.ktor.utils.io.InternalAPI

/**
 * Internal helper for creating a read channel that replays all bytes from a ByteArray.
 */
@OptIn(InternalAPI::class)
internal object ByteChannelFactory {
    @JvmStatic
    fun toReadChannel(bytes: ByteArray): io.ktor.utils.io.p {
        val sourceBuffer = Buffer3()
        sourceBuffer.write(bytes, startIndex = 0, endIndex = bytes.size)
        return io.ktor.utils.io.p(sourceBuffer)
    }
}
