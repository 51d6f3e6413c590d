/*
 * Walks a GeneratedSerialDescriptor's element names from first to last. index counts down from
 * elementCount, so with 3 names it reads positions 0, 1 and then 2.
 */
package unnamed

class ArrayIterator(private val list: GeneratedSerialDescriptor) : Iterator<String> {
    private var index = list.elementCount

    override fun hasNext(): Boolean = index > 0

    override fun next(): String = list.elementNames[list.elementCount - index--]
}
