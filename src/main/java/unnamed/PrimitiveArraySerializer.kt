/*
 * Abstract base for serializing array-like collections one element at a time with a single element
 * serializer. Subclasses supply the size and iteration, plus insert, which places each decoded
 * element into the builder at its index.
 */
package unnamed

import kotlinx.serialization.KSerializer

@PublishedApi
internal abstract class PrimitiveArraySerializer<Element, Collection : Any, Builder>(
    val elementSerializer: KSerializer<Element>
) : MapSerializerBase<Element, Collection, Builder>() {

    override fun serialize(encoder: ValueWriter, obj: Any?) {
        val size = sizeOf(obj)
        val desc = descriptor()
        val composite = encoder.parseChecked(desc)
        val iterator = iterate(obj)
        // iterate must yield at least sizeOf elements, because next() is called once for each
        // index from 0 to size - 1.
        for (index in 0 until size) {
            @Suppress("UNCHECKED_CAST")
            composite.encodeSerializableElement(descriptor(), index, elementSerializer as OvoRequestHandler, iterator.next())
        }
        composite.endStructure(desc)
    }

    override fun deserialize(decoder: PrimitiveDecoder, index: Int, value: Any?) {
        insert(index, value, decoder.decodeNullableSerializableElement(descriptor(), index, elementSerializer, null))
    }

    abstract fun insert(index: Int, builder: Any?, element: Any?)
}
