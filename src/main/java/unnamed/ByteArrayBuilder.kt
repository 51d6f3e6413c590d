/*
 * Accumulates bytes in a growable array that must be assigned before use; build copies only the
 * first position bytes.
 */
package unnamed

@PublishedApi
internal class ByteArrayBuilder : ByteBuilder<ByteArray>() {
    lateinit var buffer: ByteArray
    override var position: Int = 0

    override fun build(): ByteArray {
        return buffer.copyOf(position)
    }

    override fun ensureCapacity(capacity: Int) {
        // Grows to at least double the current size: a size of 8 asked for 10 becomes 16, and
        // asked for 40 becomes 40.
        if (buffer.size < capacity) buffer = buffer.copyOf(capacity.coerceAtLeast(buffer.size * 2))
    }
}
