/*
 * Picks a cache implementation once, depending on whether java.lang.ClassValue can be loaded. It
 * builds caches keyed by class, or by class plus type arguments, around a compute function.
 */
package unnamed

import kotlin.reflect.KClass
import kotlin.reflect.KType

private val hasClassValue: Boolean = try {
    Class.forName("java.lang.ClassValue")
    true
} catch (e: Throwable) {
    false
}

internal fun <V : Any> createCache(compute: (KClass<*>) -> V): ComponentLocator<V> = if (hasClassValue) {
    ClassValueCache(compute)
} else {
    ClassKeyedCache(compute)
}

internal fun <V : Any> createParamCache(
    compute: (KClass<*>, ArrayList<KType>) -> V
): QueryExecutor<V> = if (hasClassValue) {
    CachedTypeProvider(compute)
} else {
    TypeArgumentCache(compute)
}
