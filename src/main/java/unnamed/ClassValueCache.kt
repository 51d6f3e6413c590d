/*
 * Resolves the serializer for a class through a registry entry, reusing a cached holder or
 * creating one under the entry's lock.
 */
package unnamed

import kotlin.reflect.KClass

internal class ClassValueCache<T>(val factory: (KClass<*>) -> ClassSerializer<T>?) : ComponentLocator<T> {
    val registry = TypeCacheMap<CacheEntry3>()

    override fun findByClass(kc: KClass<*>): ClassSerializer<*>? {
        // The !! throws when the registry has no entry for the class.
        val entry = registry[kc.java]!!
        val cached = entry.reference.get()
        return ((cached ?: entry.getOrSetWithLock(ProviderFactory(this, kc))) as SerializerHolder).serializer
    }
}
