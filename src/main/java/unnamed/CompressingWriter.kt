/*
 * Wraps a raw-mode Deflater that writes into an in-memory buffer; closing the writer closes the
 * deflater sink.
 */
package unnamed

import java.io.Closeable
import java.util.zip.Deflater
import okio.Buffer
import okio.DeflaterSink

/**
 * A deflater wrapper with a buffer inside.
 */
internal class CompressingWriter(private val nowrap: Boolean) : Closeable {
    private val buffer = Buffer()
    val deflater = Deflater(Deflater.DEFAULT_COMPRESSION, true)
    val deflaterSink = DeflaterSink(buffer, deflater)

    override public fun close() {
        deflaterSink.close()
    }
}
