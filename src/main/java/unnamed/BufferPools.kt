package unnamed

/**
 * 缓冲区池
 */
object BufferPools {
    /**
     * 字节数组对象池
     */
    class ByteArrayPool : ObjectPool<ByteArray>(128) {
        /**
         * 创建新缓冲区
         * @return 大小为4096的新字节数组
         */
        override fun create(): ByteArray = ByteArray(4096)
    }

    /**
     * 全局字节数组池实例
     */
    val byteArrayPool = ByteArrayPool()
}
