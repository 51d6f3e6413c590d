/*
 * Memoises serializer lookups by class and type-argument list. Each Java class gets its own
 * concurrent registry, and within that registry each list of wrapped type arguments maps to the
 * factory's result, which may be null or a failure.
 */
package unnamed

import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlinx.serialization.KSerializer

private class TypeArgumentCache<T>(
    private val factory: (KClass<*>, List<KType>) -> KSerializer<T>?
) : QueryExecutor<T> {

    private val cache = ConcurrentHashMap<Class<*>, ConcurrentRegistry<List<TypeArgument>, Result<KSerializer<T>?>>>()

    override fun execute(klass: KClass<*>, kTypeArguments: ArrayList<KType>): Result<KSerializer<T>?> {
        val classRegistry = cache.getOrPut(klass.java, ::ConcurrentRegistry)
        val key = kTypeArguments.map { TypeArgument(it) }
        // runCatching turns a thrown exception into a failed Result, so a factory error is
        // returned as a value instead of being thrown.
        return classRegistry.results.getOrPut(key) { runCatching { factory(klass, kTypeArguments) } }
    }
}
