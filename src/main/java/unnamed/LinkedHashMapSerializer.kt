/*
 * Serializes maps through a LinkedHashMap builder, so decoded entries keep the order they were
 * read in. The builder itself is returned as the resulting Map, with no copy.
 */
package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.internal.MapLikeSerializer

@PublishedApi
internal class LinkedHashMapSerializer<K, V>(keySerializer: KSerializer<K>, valueSerializer: KSerializer<V>) :
    MapLikeSerializer<K, V, Map<K, V>, LinkedHashMap<K, V>>(keySerializer, valueSerializer) {
    override val descriptor: SerialDescriptor = wm2(
        "kotlin.collections.LinkedHashMap",
        keySerializer.descriptor,
        valueSerializer.descriptor)
    /**
     * Counts keys and values as separate slots, so a map with 3 entries reports 6.
     */
    override fun LinkedHashMap<K, V>.builderSize(): Int = size * 2
    override fun builder(): LinkedHashMap<K, V> = LinkedHashMap()
    override fun Map<K, V>.toBuilder(): LinkedHashMap<K, V> = throw NullPointerException()
    override fun Map<K, V>.collectionIterator(): Iterator<Map.Entry<K, V>> = this.iterator()
    override fun Map<K, V>.collectionSize(): Int = size
    override fun LinkedHashMap<K, V>.toResult(): Map<K, V> = this
}
