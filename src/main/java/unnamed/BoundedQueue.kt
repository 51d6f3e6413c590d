/*
 * Wraps a LinkedList as a Queue that keeps at most 20 elements, but only on the offer path:
 * offering into a full queue first polls the head, so the newest entries survive. Every other
 * member passes straight through to the list, so ordering, iteration, removal and empty-queue
 * behaviour all follow LinkedList.
 */
package unnamed

import java.util.LinkedList
import java.util.Queue

class BoundedQueue<E>(private val queueSize: Int = 20): Queue<E> {
    private val items = LinkedList<E>()

    override fun add(element: E) = items.add(element)

    override fun addAll(elements: Collection<E>) = items.addAll(elements)

    override fun clear() = items.clear()

    override fun contains(element: E) = items.contains(element)

    override fun containsAll(elements: Collection<E>) = items.containsAll(elements)

    override val size: Int
        get() = items.size

    override fun element(): E = items.element()

    override fun isEmpty(): Boolean = items.size == 0

    override fun iterator(): MutableIterator<E> = items.iterator()

    // Drops the oldest element once the queue holds queueSize elements
    override fun offer(element: E): Boolean {
        // Example: with 20 items held, offering a 21st polls the oldest one first, so the size is
        // still 20 after the insert.
        if (items.size >= queueSize) {
            items.poll()
        }
        return items.offer(element)
    }

    override fun peek(): E = items.peek()

    override fun poll(): E = items.poll()

    override fun remove(): E = items.remove()

    /**
     * Converting the argument to a set first makes each membership check a hash lookup instead of
     * a scan of the collection.
     */
    override fun removeAll(elements: Collection<E>): Boolean = items.removeAll(elements.toSet())

    override fun retainAll(elements: Collection<E>): Boolean = items.retainAll(elements.toSet())

    fun toArray(): Array<Any?> = items.toArray(arrayOfNulls<Any>(0))

    override fun remove(element: E): Boolean = items.remove(element)

    fun <T : Any?> toArray(array: Array<T>): Array<T> = items.toArray(array)

}
