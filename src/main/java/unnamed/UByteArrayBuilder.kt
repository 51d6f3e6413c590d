/*
 * Builds a UByteArray over a growable ByteArray. data must be assigned before any call, since it
 * is lateinit.
 */
package unnamed

import kotlin.ExperimentalUnsignedTypes
import kotlin.PublishedApi
import kotlin.UByteArray
import kotlinx.serialization.ExperimentalSerializationApi

@ExperimentalSerializationApi
@ExperimentalUnsignedTypes
@PublishedApi
internal class UByteArrayBuilder : PrimitiveArrayBuilder<UByteArray>() {
    lateinit var data: ByteArray
    @JvmField
    var size: Int = 0

    override fun getValue(): UByteArray {
        // Copies only the first size bytes, so spare capacity is dropped.
        return data.copyOf(size).asUByteArray()
    }

    /**
     * Only grows capacity and never changes size. Example: capacity 8 and value 10 grow data to
     * max(10, 16) = 16.
     */
    override fun setPosition(value: Int) {
        if (data.size < value) {
            data = data.copyOf(
                value.coerceAtLeast(data.size * 2)
            )
        }
    }

    override val position: Int
        get() = size
}
