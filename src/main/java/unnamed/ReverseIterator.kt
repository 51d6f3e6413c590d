/*
 * Yields source elements from index 0 upward; a size of 3 gives get(0), get(1), get(2).
 */
package unnamed

class ReverseIterator(private val source: IndexedSource) : Iterator<Any?> {
    private var index: Int = source.size()

    override fun hasNext(): Boolean = index > 0
    override fun next(): Any? = source.get(source.size() - index--)
}
