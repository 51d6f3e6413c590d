/*
 * Orders values by casting both to HeapField and comparing their sortKey with compareValues, so
 * null keys sort first; a value of any other type throws ClassCastException.
 */
package unnamed

class HeapFieldComparator<T> : Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        val dataMap1 = o1 as HeapField
        val dataMap2 = o2 as HeapField
        return compareValues(dataMap1.sortKey, dataMap2.sortKey)
    }
}
