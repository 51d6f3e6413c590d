/*
 * Holds a single process-wide MappedByteBufferPool, created on first access with arguments 2048
 * and 4098.
 */
package unnamed

object BufferHolder{
    @JvmField
    val bufferPool = MappedByteBufferPool(2048, 4098)
}
