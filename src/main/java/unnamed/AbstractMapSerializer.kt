/*
 * Base serializer for map-like collections that writes each entry as two consecutive elements, key
 * then value. A running index puts keys at even indices and values at the next odd one, so the
 * first entry uses 0 and 1 and the second uses 2 and 3. readElement decodes a key and requires its
 * value at index + 1.
 */
package unnamed

import kotlinx.serialization.InternalSerializationApi

@InternalSerializationApi
abstract class AbstractMapSerializer<Key, Value, Collection, Builder : MutableMap<Key, Value>>(
    val keySerializer: zi2<Key>,
    val valueSerializer: zi2<Value>
) : MapSerializerBase<Map.Entry<Key, Value>, Collection, Builder>() {

    override fun serialize(encoder: ValueWriter, value: Collection) {
        prepareForSerialize(value)
        val descriptor = descriptor
        val compositeEncoder = encoder.parseChecked(descriptor)
        val iterator = entryIterator(value)
        var i = 0
        while (iterator.hasNext()) {
            val (k, v) = iterator.next()
            val index = i++
            compositeEncoder.encodeSerializableElement(descriptor, index, keySerializer, k)
            compositeEncoder.encodeSerializableElement(descriptor, i++, valueSerializer, v)
        }
        compositeEncoder.endStructure(descriptor)
    }

    override fun readElement(decoder: PrimitiveDecoder, index: Int, builder: Builder) {
        val key = decoder.decodeNullableSerializableElement(descriptor, index, keySerializer, null)
        val vi = decoder.decodeElementIndex(descriptor)

        check(vi == index + 1) { "Value must follow key in a map, index for key: $index, returned index for value: $vi" }
        // A key seen before has its new value decoded onto the old one, unless the value kind is
        // SingletonState, in which case the value is decoded fresh.
        builder[key] =
            if (!builder.containsKey(key) || valueSerializer.descriptor.kind is SingletonState)
                decoder.decodeNullableSerializableElement(descriptor, vi, valueSerializer, null) else
                decoder.decodeNullableSerializableElement(descriptor, vi, valueSerializer, builder.getValue(key))
    }
}
