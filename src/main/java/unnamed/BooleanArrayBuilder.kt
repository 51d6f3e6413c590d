package unnamed

@PublishedApi
internal class BooleanArrayBuilder : PrimitiveArrayBuilder<BooleanArray>() {
    private var buffer = BooleanArray(0)
    private var position = 0

    override fun getValue(): BooleanArray {
        return buffer.copyOf(position)
    }

    override fun setPosition(index: Int) {
        if (buffer.size < index) {
            buffer = buffer.copyOf(index.coerceAtLeast(buffer.size * 2))
        }
    }

    override fun getPosition(): Int {
        return position
    }
}
