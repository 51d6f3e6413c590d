/*
 * Growable buffer that collects unsigned longs in a LongArray and returns the first position
 * entries as a ULongArray.
 */
package unnamed

import kotlinx.serialization.ExperimentalSerializationApi

@ExperimentalSerializationApi
@ExperimentalUnsignedTypes
@PublishedApi
internal class ULongArrayBuilder: PrimitiveArrayBuilder<ULongArray>() {
    lateinit var buffer: LongArray

    override var position: Int = 0

    override fun build(): ULongArray = buffer.copyOf(position).asULongArray()

    override fun setLength(i: Int) {
        if (buffer.size < i) {
            // Grows to at least double the current size: a buffer of size 8 asked for 10 becomes
            // 16. buffer must be assigned before the first call.
            buffer = buffer.copyOf((i).coerceAtLeast(buffer.size * 2))
        }
    }
}
