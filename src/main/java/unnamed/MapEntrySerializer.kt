/*
 * Serializes a single Map.Entry as a map-shaped structure. It gives the map-like base the hooks to
 * read an entry's key and value and to build an entry from a decoded pair.
 */
package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.internal.MapLikeSerializer

@PublishedApi
internal class MapEntrySerializer<K, V>(
    keySerializer: KSerializer<K>,
    valueSerializer: KSerializer<V>
) : MapLikeSerializer<K, V, Map.Entry<K, V>>(
    keySerializer,
    valueSerializer
) {
    override fun getEntryKey(entry: Map.Entry<K, V>): K = entry.key
    override fun getEntryValue(entry: Map.Entry<K, V>): V = entry.value
    override fun createEntry(key: K, value: V): Map.Entry<K, V> = MapEntry(key, value)

    /**
     * Described as a MAP kind with two elements named key and value, each taking its own
     * serializer's descriptor.
     */
    override val descriptor: SerialDescriptor = buildSerialDescriptor(
        "kotlin.collections.Map.Entry",
        StructureKind.MAP
    ) {
        element("key", keySerializer.descriptor)
        element("value", valueSerializer.descriptor)
    }

    /**
     * Value-based entry that equals only another MapEntry with equal key and value. hashCode is
     * 31*keyHash+valueHash, with null counted as 0, so key hash 1 and value hash 2 give 33.
     */
    class MapEntry<out K, out V>(override val key: K, override val value: V) : Map.Entry<K, V> {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is MapEntry<*, *>) return false
            if (key != other.key) return false
            if (value != other.value) return false
            return true
        }

        override fun hashCode(): Int {
            var result = key?.hashCode() ?: 0
            result = 31 * result + (value?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String = "MapEntry(key=$key, value=$value)"
    }
}
