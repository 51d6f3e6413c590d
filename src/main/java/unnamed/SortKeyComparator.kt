/*
 * Orders ZipEntryRecord values by sortKey, and compareValues places null keys before non-null
 * ones.
 */
package unnamed

internal class SortKeyComparator<T : Comparable<T>?> : Comparator<ZipEntryRecord> {
    override fun compare(l: ZipEntryRecord, r: ZipEntryRecord): Int {
        return compareValues(l.sortKey, r.sortKey)
    }
}
