/*
 * Caches one value per key in a concurrent map. When two callers race on the same key, block may
 * run more than once, but putIfAbsent makes every caller receive the first stored value.
 */
package unnamed

import java.util.concurrent.ConcurrentHashMap

internal class ConcurrentScopedCache : MapBackedStore() {
    private val cache = ConcurrentHashMap<CacheKey, Any>()

    override fun getOrPut(key: CacheKey, block: () -> Any): Any {
        val current = cache[key]
        if (current != null) return current

        val newValue = block()
        val stored = cache.putIfAbsent(key, newValue)
        return stored ?: newValue
    }

    override fun backingMap(): Map<CacheKey, Any> = cache
}
