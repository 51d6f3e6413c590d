/*
 * Drops each record by skipping its length in the source, and keeps nothing to flush or close.
 */
package unnamed

/**
 * A special record sink that only consumes and ignores data.
 */
internal class SkippingSink : RecordSink {
    override fun writeRecord(source: Buffer3, recordLength: Long) {
        source.skip(recordLength)
    }

    override fun flush() {}

    override fun close() {}
}
