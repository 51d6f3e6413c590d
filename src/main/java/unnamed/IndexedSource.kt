/*
 * A source read by index, from 0 to size() - 1; ReverseIterator walks it.
 */
package unnamed

interface IndexedSource {
    fun size(): Int
    fun get(index: Int): Any?
}
