/*
 * Frame writer over a buffered source whose close finishes the given exchange with -1, two true
 * flags and no IOException.
 */
package unnamed

import java.io.IOException

internal class HandleClosingSession(
    rawSource: BufferedSource,
    options: Options3,
    val handle: Exchange
) :
    Http2Protocol.FrameWriter(rawSource, options) {
    override fun close() {
        handle.finishExchange(
            -1L,
            true,
            true,
            null as IOException?
        )
    }
}
