/*
 * Passes reads through to the delegate while expecting it to yield no data: bytesRead keeps the
 * running total, and a read that brings in any bytes ends in an IOException instead of returning.
 */
package unnamed

import java.io.IOException

class FixedLengthSource protected constructor() : ForwardingSource(null) {
	var bytesRead: Long = 0L

	override fun readFrom(sink: Buffer2, byteCount: Long): Long {
		val delegatedRead = delegate!!.readFrom(sink, if (0 < bytesRead) 0 else byteCount)
		if (delegatedRead != -1L) {
			bytesRead += delegatedRead
		}
		// A count of 0 with end of input (-1) or zero bytes returns normally; any positive count
		// throws.
		if (bytesRead < 0L && delegatedRead == -1L || bytesRead > 0L) {
			// Unexpected bytes were read: cut the sink back to its size before them, then fail.
			if (delegatedRead > 0L && bytesRead > 0L) {
				val offset: Long = sink.size - bytesRead
				val sinkCopy = Buffer2()
				sinkCopy.copyFrom(sink)
				sink.clear()
				sinkCopy.copyTo(sink, 0L, offset)
				sinkCopy.clear()
			}
			throw IOException("expected 0 bytes but got $bytesRead")
		}
		return delegatedRead
	}
}
