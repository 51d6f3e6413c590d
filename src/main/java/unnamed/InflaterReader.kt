/*
 * Pairs an in-memory Buffer2 with an Inflater that reads through InflaterSource, so compressed
 * bytes placed in buffer can be inflated. close releases them through inflaterSource.
 */
package unnamed

import java.io.Closeable
import java.util.zip.Inflater

class InflaterReader(
    val nowrap: Boolean
) : Closeable {
    val buffer: Buffer2 = Buffer2()
    /**
     * Inflater(nowrap) expects raw deflate data with no zlib header or checksum trailer when nowrap is true.
     */
    val inflater = Inflater(nowrap)
    val inflaterSource = InflaterSource(
        source = BufferedSource3(buffer),
        inflater = inflater
    )


    override fun close() {
        inflaterSource.close()
    }
}
