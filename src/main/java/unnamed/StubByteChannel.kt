/*
 * Every member throws NullPointerException; read first passes null and dst to readChannelHelper.
 */
package unnamed

import java.nio.ByteBuffer
import java.nio.channels.ReadableByteChannel

class StubByteChannel : ReadableByteChannel {
    override fun close(): Unit = throw NullPointerException()
    override fun isOpen(): Boolean = throw NullPointerException()
    override fun read(dst: ByteBuffer): Int {
        readChannelHelper(null, dst)
        throw NullPointerException()
    }
}
