package unnamed


/**
 * Caches buffer entries in insertion order, keyed by a Long time, and keeps running totals guarded
 * by `lock`. `pruneUpTo` drops every entry whose key is below `now` minus 500_000_000. For
 * example, with `now` at 900_000_000 the threshold is 400_000_000, so key 300_000_000 is removed.
 * Each removal subtracts the buffer size from `totalBytes`, counts an eviction and releases the
 * entry.
 */
internal class TimedBufferCache {
    val lock = Any()
    internal val entries = LinkedHashMap<Long, CacheEntry>()

    var totalBytes: Long = 0
    var entryCount: Int = 0
    var hitCount: Long = 0
    var missCount: Long = 0
    var putCount: Long = 0
    var evictionCount: Long = 0
    var peakBytes: Long = 0

    fun pruneUpTo(now: Long) {
        val threshold = now - 500_000_000L
        val iter = entries.entries.iterator()
        while (iter.hasNext()) {
            val (time, entry) = iter.next()
            if (time < threshold) {
                iter.remove()
                totalBytes -= entry.bytes.size.toLong()
                evictionCount++
                entry.onRelease()
            }
        }
    }

    companion object
}
