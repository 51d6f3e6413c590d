/*
 * Accumulates floats into a growable buffer whose filled length is size. A growing ensureCapacity
 * at least doubles the array, and build returns a copy trimmed to size. data must be assigned
 * before any call.
 */
package unnamed

import kotlin.PublishedApi
import kotlin.ranges.coerceAtLeast

@PublishedApi
internal class FloatArrayBuilder : PrimitiveArrayBuilder<FloatArray>() {
    public lateinit var data: FloatArray

    @JvmField
    public var size: Int = 0

    override val position: Int get() = size

    override fun ensureCapacity(requiredCapacity: Int) {
        if (data.size >= requiredCapacity) return
        data = data.copyOf(requiredCapacity.coerceAtLeast(data.size * 2))
    }

    override fun build(): FloatArray =   data.copyOf(size)
}
