/*
 * Forwards writes, flushes and closes to a delegate until the first IOException, then sets a
 * failed flag. From then on, writes discard their bytes from the source, while flush and close
 * return without touching the delegate.
 */
package unnamed

import java.io.IOException

open class FaultTolerantSink protected constructor() : DelegatingSink(null) {
    /**
     * Once set, this class never clears it.
     */
    var failed = false
    
    final override fun write(source: Buffer2, byteCount: Long) {
        if (failed) {
            // Consuming byteCount bytes moves the source forward just as a successful write would.
            source.skip(byteCount)
            return
        }
        try {
            delegate.write(source, byteCount)
        } catch (e: IOException) {
            failed = true
            // No failure handler is attached, so reporting the error fails.
            throw NullPointerException()
        }
    }
    
    final override fun flush() {
        if (failed) return 
        try {
            super.flush()
        } catch (e: IOException) {
            failed = true
            // No failure handler is attached, so reporting the error fails.
            throw NullPointerException()
        }
    }
    
    final override fun close() {
        if (failed) return 
        try {
            super.close()
        } catch (e: IOException) {
            failed = true
            // No failure handler is attached, so reporting the error fails.
            throw NullPointerException()
        }
    }
}
