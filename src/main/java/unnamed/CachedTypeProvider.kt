/*
 * Caches serializer lookups per class and per list of type arguments, and stores the factory's
 * success or failure as a Result.
 */
package unnamed

import kotlin.reflect.KClass
import kotlin.reflect.KType

internal class CachedTypeProvider<T>(
    private val factory: (KClass<Any>, List<KType>) -> TypeSerializer<T>?,
) : QueryExecutor<T> {

    private val cache = TypeCacheMap()

    override fun execute(type: KClass<Any>, args: List<KType>): Result<TypeSerializer<T>?> {
        val holder = cache.get(type.java) as ReferenceHolder
        val registry = (holder.reference.get() ?: holder.getOrCreate(ObjectFactory())) as TypeRegistry
        val key = args.map { TypeArgument(it) }
        // Because runCatching keeps a thrown error as the cached Result, a failing key is answered
        // from the cache afterwards.
        return registry.entries.getOrPut(key) { runCatching { factory(type, args) } }
    }
}
