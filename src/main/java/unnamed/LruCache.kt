/*
 * Wraps an access-ordered LinkedHashMap capped at 3000 entries, plus hit and miss counters that
 * the shown code never updates itself.
 */
package unnamed

class LruCache<K, V> {

    var misses: Int = 0
    var hits: Int = 0

    /**
     * Access order makes each get move its entry to the end, so once size reaches 3001 the least
     * recently used entry is dropped.
     */
    val cache = object : LinkedHashMap<K, V>(3000, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>?): Boolean {
            return size > 3000
        }
    }

    override fun toString(): String {
        val accesses = hits + misses
        // Integer division truncates: 2 hits and 1 miss give 66; no accesses give 0.
        val hitPercent = if (accesses != 0) 100 * hits / accesses else 0
        return String.format("LruCache[maxSize=%d,hits=%d,misses=%d,hitRate=%d%%]", 3000, hits, misses, hitPercent)
    }

}
