/*
 * A MutableSet<String> on which every member, including size, contains and iterator, throws
 * NullPointerException. It carries ktor's InternalAPI opt-in annotation, so callers must opt in to
 * use it.
 */
package unnamed

import io.ktor.util.InternalAPI

@InternalAPI
class EmptyStringSet : MutableSet<String> {
        override val size: Int get() = throw NullPointerException()

        override fun isEmpty(): Boolean {
            throw NullPointerException()
        }

        override fun contains(element: String): Boolean {
            throw NullPointerException()
        }

        override fun containsAll(elements: Collection<String>): Boolean {
            throw NullPointerException()
        }

        override fun iterator(): MutableIterator<String> {
            throw NullPointerException()
        }

        override fun add(element: String): Boolean {
            throw NullPointerException()
        }

        override fun addAll(elements: Collection<String>): Boolean {
            // Throws on the first element, so only an empty argument returns false without
            // throwing.
            elements.forEach {
                throw NullPointerException()
            }
            return false
        }

        override fun clear() {
            throw NullPointerException()
        }

        override fun remove(element: String): Boolean {
            throw NullPointerException()
        }

        override fun removeAll(elements: Collection<String>): Boolean {
            throw NullPointerException()
        }

        override fun retainAll(elements: Collection<String>): Boolean {
            throw NullPointerException()
        }
    }
