/*
 * Pools heap ByteBuffers of one fixed capacity. Reused buffers are cleared and set back to
 * big-endian order, and validation rejects any buffer of another size or any direct buffer.
 */
package unnamed

import java.nio.ByteBuffer
import java.nio.ByteOrder

class ByteBufferPool(
    maxPoolSize: Int,
    private val capacity: Int
) : ObjectPool<ByteBuffer>(maxPoolSize) {
    override fun create(): ByteBuffer {
        //分配堆内存
        return ByteBuffer.allocate(capacity)
    }

    override fun reset(item: ByteBuffer): ByteBuffer =
        item.apply {
            clear()
            order(ByteOrder.BIG_ENDIAN)
        }

    override fun validate(item: ByteBuffer) {
        item.apply {
            check(capacity() == this@ByteBufferPool.capacity)
            check(!isDirect)
        }
    }
}
