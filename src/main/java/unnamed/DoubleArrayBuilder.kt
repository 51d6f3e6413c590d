/*
 * A growable double array whose position is the filled count, and whose value copies out exactly
 * that many elements.
 */
package unnamed

import kotlin.PublishedApi

@PublishedApi
internal class DoubleArrayBuilder : PrimitiveArrayBuilder<DoubleArray>() {
    @PublishedApi
    internal lateinit var data: DoubleArray
    @PublishedApi
    internal var size = 0
    override fun getValue(): DoubleArray =
        data.copyOf(size)

    override fun getPosition(): Int {
        return size
    }

    override fun setPosition(position: Int) {
        val data = this.data
        if (data.size < position) {
            // Grows to the larger of position and double the current length. For example, length
            // 10 and position 12 give 20.
            this.data = data.copyOf(position.coerceAtLeast(data.size * 2))
        }
    }
}
