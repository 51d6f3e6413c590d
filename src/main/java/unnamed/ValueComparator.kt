/*
 * Compares two elements by casting each to WbAnchor and comparing their value fields.
 */
package unnamed

class ValueComparator<T> : Comparator<T> {
    override fun compare(first: T, second: T): Int {
        return compareValues((first as WbAnchor).value, (second as WbAnchor).value)
    }
}
