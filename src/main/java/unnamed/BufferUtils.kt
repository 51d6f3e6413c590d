/*
 * Lends the readable bytes of the buffer's head segment to block as a ByteBuffer that wraps the
 * segment array directly. It then skips as many bytes as block advanced the position. An empty
 * buffer fails the require.
 */
package unnamed

import java.nio.Buffer
import java.nio.ByteBuffer

fun BufferedSource.readFromBuffer(block: (Buffer) -> Unit) {
    if (!buffer.exhausted()) {
        val segment = buffer.head!!

        val segmentBytes = ByteBuffer.wrap(
            segment.data,
            segment.pos,
            segment.limit - segment.pos
        )

        block.invoke(segmentBytes)

        // wrap sets the position to segment.pos, so the difference is the number of bytes block
        // consumed.
        val bytesRead = segmentBytes.position() - segment.pos
        if (bytesRead != 0) {
            check(bytesRead >= 0) { "Returned negative read bytes count" }
            check(bytesRead <= segment.readableBytes()) { "Returned too many bytes" }
            buffer.skip(bytesRead)
        }
    } else {
        require(false) { "Buffer is empty" }
    }
}
