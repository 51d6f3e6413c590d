/*
 * Forwards reads to the delegate and returns its count unchanged; when the delegate does not
 * report end of stream, it walks the destination buffer's segments backward from the head.
 */
package unnamed

class SizedSource protected constructor() : ForwardingSource(null) {
    override fun read(dst: Buffer, byteCount: Long): Long {
        val startTail: Long = delegate.read(dst, byteCount)
        if (startTail != -1L) {
            var currentTail: Long = dst.size
            val remainingNewBytes = currentTail - startTail
            var tailSegment = dst.head!!

            // Each step backward subtracts one segment's readable bytes, stopping once currentTail
            // is at or below the size the buffer had before this read.
            while (currentTail > remainingNewBytes) {
                tailSegment = tailSegment.prev!!
                currentTail -= (tailSegment.limit - tailSegment.pos).toLong()
            }

            if (currentTail < 0L) {
                throw NullPointerException()
            }
        }
        return startTail
    }

    class Sentinel
}
