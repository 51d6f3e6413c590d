/*
 * Accumulates ints in a growable array. data must be assigned before ensureCapacity or build is
 * called, and build copies out the first size entries.
 */
package unnamed

import java.util.Arrays
import kotlin.PublishedApi

@PublishedApi
internal class IntArrayBuilder : PrimitiveArrayBuilder<IntArray>() {
    lateinit var data: IntArray
    var size: Int = 0

    override fun build(): IntArray {
        return Arrays.copyOf(data, size)
    }

    override val position: Int get() = size

    override fun ensureCapacity(requiredCapacity: Int) {
        if (data.size < requiredCapacity) {
            // Grows to at least double the current size. With 10 slots and 12 required the array
            // becomes 20; with 10 slots and 25 required it becomes 25.
            data = Arrays.copyOf(data, requiredCapacity.coerceAtLeast(data.size * 2))
        }
    }
}
