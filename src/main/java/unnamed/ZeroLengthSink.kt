/*
 * ForwardingSink over null whose write accepts only zero or negative byte counts.
 */
package unnamed

class ZeroLengthSink protected constructor() : ForwardingSink(null) {
    override fun write(source: Buffer?, byteCount: Long) {
        if (byteCount <= 0L) return
        throw NullPointerException()
    }
}
