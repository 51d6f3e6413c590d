/*
 * Every override fails with NullPointerException; skip first hands the request to
 * InputStreams.skip with a null stream.
 */
package unnamed

import java.io.InputStream

// Has no backing stream, so every operation fails.
class ThrowingInputStream : InputStream() {
    override fun skip(n: Long): Long {
        InputStreams.skip(null, n)
        throw NullPointerException()
    }
    
    override fun read(): Int {
        throw NullPointerException()
    }
    
    override fun read(b: ByteArray, off: Int, len: Int): Int {
        throw NullPointerException()
    }
    
    override fun close() {
        throw NullPointerException()
    }
}
