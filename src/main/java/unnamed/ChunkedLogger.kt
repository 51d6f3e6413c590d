/*
 * Wraps another MessageLogSink and loops, sending at most 4000 characters per delegate call until the
 * rest fits. Each pass removes more than 3000 characters, so the loop ends, and an empty message
 * is passed through once.
 */
package unnamed

// Splits long messages into chunks of at most maxLength, preferring a line break late in the chunk.
class ChunkedLogger(@JvmField val delegate: MessageLogSink) : MessageLogSink {

    @JvmField
    val maxLength = 4000

    @JvmField
    val minBreakIndex = 3000

    override fun log(message: String) {
        var str = message
        while (true) {
            if (str.length <= this.maxLength) {
                this.delegate.log(str)
                return
            }
            var chunk = str.substring(0, this.maxLength)
            var next = this.maxLength
            // Only the last newline in the window counts. If it is at index 3500, the chunk is
            // cut to 3500 characters and the newline itself is dropped; if it is at 2000, it is
            // ignored and the cut falls at 4000. Example: 9000 characters with no newlines go out
            // as 4000, 4000 and 1000.
            val newline = chunk.lastIndexOf('\n')
            if (newline >= this.minBreakIndex) {
                chunk = chunk.substring(0, newline)
                next = newline + 1
            }
            this.delegate.log(chunk)
            str = str.substring(next)
        }
    }
}
