/*
 * List whose size and every indexed read throw NullPointerException, so iteration throws as well.
 */
package unnamed

import java.util.RandomAccess

class UnsupportedList<T> : AbstractList<T>(), RandomAccess {
    override fun get(index: Int) = throw NullPointerException()

    override val size: Int get() = throw NullPointerException()
}
