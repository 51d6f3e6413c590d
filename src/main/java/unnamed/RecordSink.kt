/*
 * Declares a flushable, closeable destination for records written with a partition key.
 */
package unnamed

import java.io.Flushable

interface RecordSink : AutoCloseable, Flushable {

    fun writeRecord(type: Buffer3, partitionKey: Long)

    override fun close()
}
