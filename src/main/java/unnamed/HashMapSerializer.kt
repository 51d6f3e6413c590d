/*
 * Serializes maps through the shared map serializer logic; decoding fills a fresh HashMap from
 * createBuilder and returns it unchanged.
 */
package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor

@PublishedApi
internal class HashMapSerializer<K, V>(
    kSerializer: KSerializer<K>,
    vSerializer: KSerializer<V>
) : AbstractMapSerializer<K, V, Map<K, V>, HashMap<K, V>>(kSerializer, vSerializer) {
    override val descriptor: SerialDescriptor = MapDescriptor("kotlin.collections.HashMap", kSerializer.descriptor, vSerializer.descriptor)

    /**
     * Counts each entry twice, once for its key and once for its value.
     */
    override fun builderSize(m: HashMap<K, V>): Int = 2 * m.size

    override fun Map<K, V>.entriesIterator(): Iterator<Map.Entry<K, V>> = this.entries.iterator()
    override fun Map<K, V>.elementCount(): Int = this.size
    override fun Map<K, V>.toBuilder(): HashMap<K, V> = throw NullPointerException()

    override fun HashMap<K, V>.toResult(): Map<K, V> = this
    override fun createBuilder(): HashMap<K, V> = HashMap()
}
