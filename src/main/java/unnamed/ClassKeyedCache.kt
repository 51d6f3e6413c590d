/*
 * Caches one factory result per Java class, so repeated lookups for the same class skip the
 * factory.
 */
package unnamed

import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass
import kotlinx.serialization.KSerializer

/**
 * 以 KClass 为键、按 Java Class 缓存的内部容器。
 *
 * 首次查询时调用 [factory]，之后按 Class 键返回同一结果。
 */
internal class ClassKeyedCache<T : Any>(val factory: (KClass<*>) -> KSerializer<T>?) : ComponentLocator<T> {
    val cache = ConcurrentHashMap<Class<*>, Any?>()

    override fun findByClass(kc: KClass<*>): KSerializer<T>? {
        val key = kc.java
        var holder = cache[key]
        if (holder == null) {
            // A null factory result is wrapped too, so classes with no serializer are cached as
            // well. Two threads may both call the factory, but putIfAbsent keeps the first stored
            // holder and both threads return it.
            holder = ProviderHolder(factory(kc))
            val prev = cache.putIfAbsent(key, holder)
            if (prev != null) holder = prev
        }
        @Suppress("UNCHECKED_CAST")
        return (holder as ProviderHolder<T>).serializer
    }
}
