/*
 * Collects char arrays for reuse under the instance lock. An array is dropped when it would bring
 * the total pooled length to POOL_SIZE or more.
 */
package unnamed

/**
 * 字符数组池
 */
open class CharArrayPool {

    val buffers = ArrayDeque<CharArray>()
    var pooledSize = 0

    fun recycle(cs: CharArray) {
        synchronized(this) {
            if (pooledSize + cs.size < JsonPoolConfig.POOL_SIZE) {
                pooledSize += cs.size
                buffers.addLast(cs)
            }
        }
    }
}
