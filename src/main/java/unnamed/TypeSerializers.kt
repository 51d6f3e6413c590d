/*
 * Resolves serializers for Kotlin classes and types. serializerForClass builds serializers for the
 * standard collections, maps, pairs, triples and object arrays out of type-argument serializers
 * the caller has already resolved. For any other class it falls back to SerializerLookup.
 * typeArgumentSerializers produces those argument serializers through TypeConverter. isSerializer
 * decides whether a missing argument fails through ClassNames or yields null.
 */
package unnamed

import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.Pair
import kotlin.Triple
import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.HashSetSerializer
import kotlinx.serialization.internal.PairSerializer
import kotlinx.serialization.internal.TripleSerializer
import kotlinx.serialization.modules.SerializersModule

object TypeSerializers {

    @Suppress("UNCHECKED_CAST")
    fun serializerForClass(kClass: KClass<*>, argSerializers: ArrayList<KSerializer<Any?>>, elementClassifier: () -> KClass<*>?): KSerializer<*>? {
        val serializer = when (kClass) {
            Collection::class, List::class, MutableList::class, ArrayList::class -> ArrayListSerializer(argSerializers[0])
            HashSet::class -> HashSetSerializer(argSerializers[0])
            Set::class, MutableSet::class, LinkedHashSet::class -> SetSerializer(argSerializers[0])
            HashMap::class -> HashMapSerializer(argSerializers[0], argSerializers[1])
            Map::class, MutableMap::class, LinkedHashMap::class -> LinkedHashMapSerializer(
                argSerializers[0],
                argSerializers[1]
            )
            Map.Entry::class -> MapEntrySerializer(argSerializers[0], argSerializers[1])
            Pair::class -> PairSerializer(argSerializers[0], argSerializers[1])
            Triple::class -> TripleSerializer(argSerializers[0], argSerializers[1], argSerializers[2])
            else -> {
                // The element classifier runs only for array classes, so other lookups never
                // compute it.
                if (kClass.java.isArray) {
                    val eClass = elementClassifier() as KClass<Any>
                    ObjectArraySerializer(eClass, argSerializers[0])
                } else {
                    null
                }
            }
        } ?: return SerializerLookup.lookupSerializer(kClass, *argSerializers.toTypedArray())
        return serializer
    }

    fun serializerForType(module: SerializersModule, type: KType): KSerializer<Any?>? {
        return TypeConverter.findSerializer(module, type,false)
    }

    /**
     * The builtin cache is consulted only when SerializerLookup returns null.
     */
    fun serializerOrNull(kClass: KClass<*>): KSerializer<*>? = SerializerLookup.lookupSerializer(kClass) ?:
    BuiltinSerializerCache.serializers[kClass]

    fun typeArgumentSerializers(
        module: SerializersModule,
        typeArguments: List<KType>,
        isSerializer: Boolean
    ): ArrayList<KSerializer<Any?>>? {
        // With isSerializer true, a missing argument serializer goes to
        // ClassNames.kotlinReflectionNotSupported with the type's name instead of producing null.
        if (isSerializer) return typeArguments.mapTo(ArrayList<KSerializer<Any?>>(typeArguments.size)) {
            TypeConverter.findSerializer(module, it, true)
                ?: ClassNames.kotlinReflectionNotSupported(ClassNames.typeName(it))
        }
        return typeArguments.mapTo(ArrayList<KSerializer<Any?>>(typeArguments.size)) {
            // The non-local return makes the whole call return null as soon as any one argument
            // lacks a serializer.
            serializerForType(module, it) ?: return null
        }
    }
}
