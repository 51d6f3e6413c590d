/*
 * Growable ShortArray buffer whose getValue returns a copy trimmed to position elements.
 */
package unnamed

@PublishedApi
internal class ShortArrayBuilder : PrimitiveArrayBuilder<ShortArray>() {
    private var buffer = ShortArray(0)
    private var position = 0

    override fun getValue(): ShortArray {
        return buffer.copyOf(position)
    }

    /**
     * Grows the buffer to index or to double the current size, whichever is larger. For example,
     * size 4 with index 5 gives 8, and size 0 with index 3 gives 3.
     */
    override fun setPosition(index: Int) {
        if (buffer.size < index) {
            buffer = buffer.copyOf(index.coerceAtLeast(buffer.size * 2))
        }
    }

    override fun getPosition(): Int {
        return position
    }
}
