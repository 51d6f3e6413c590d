/*
 * Collects UInt values in an IntArray buffer and produces a UIntArray.
 */
package unnamed

import kotlin.ExperimentalUnsignedTypes
import kotlin.PublishedApi
import kotlin.UIntArray
import kotlin.ranges.coerceAtLeast

import kotlinx.serialization.ExperimentalSerializationApi

/**
 * Growable buffer that collects values into a [UIntArray].
 */
@ExperimentalSerializationApi
@ExperimentalUnsignedTypes
@PublishedApi
internal class UIntArrayBuilder : PrimitiveArrayBuffer<UIntArray>() {
    @PublishedApi
    internal lateinit var data: IntArray

    @PublishedApi
    internal var size: Int = 0

    public override fun getPosition(): Int = size

    /**
     * Grows the buffer by at least doubling it: a capacity of 4 with i of 5 becomes 8. The size
     * itself is left unchanged.
     */
    public override fun setPosition(i: Int) {
        if (data.size < i) {
            data = data.copyOf(i.coerceAtLeast(data.size * 2))
        }
    }

    override fun build(): UIntArray {
        // Copies exactly size elements, so spare capacity is dropped.
        return data.copyOf(size).asUIntArray()
    }
}
