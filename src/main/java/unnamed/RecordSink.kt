/*
 * Declares a flushable, closeable destination for records written with a partition key.
 */
package unnamed

import java.io.Flushable
import okio.Buffer

interface RecordSink : AutoCloseable, Flushable {

    fun writeRecord(type: Buffer, partitionKey: Long)

    override fun close()
}
