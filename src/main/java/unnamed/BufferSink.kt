/*
 * Extends RecordSink with buffered writes of primitives, byte arrays and sources, plus emit and a
 * getBuffer that returns a Buffer3.
 */
package unnamed

interface BufferSink : RecordSink {
    fun emit()
    fun writeShort(s: Short)
    fun writeLong(v: Long)
    fun writeInt(i: Int)
    fun write(source: ByteArray, offset: Int, byteCount: Int)
    fun writeByte(b: Byte)
    fun write(source: BufferedSource2, byteCount: Long)
    fun writeAll(source: Source): Long
    fun getBuffer(): Buffer3
}
