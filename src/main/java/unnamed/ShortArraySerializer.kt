/*
 * Serializes a ShortArray as a collection of short elements, each encoded and decoded by index
 * through the descriptor. Decoding appends into a ShortArrayBuilder that grows on demand.
 * toBuilder takes over an existing array as the starting buffer and counts its full length as
 * filled.
 */
package unnamed

import kotlin.PublishedApi
import kotlinx.serialization.KSerializer

@PublishedApi
internal object ShortArraySerializer : ArraySerializer<Short, ShortArray, ShortArrayBuilder>(ShortSerializer.instance),
    KSerializer<ShortArray> {
    override fun ShortArray.collectionSize(): Int = size

    override fun append(decoder: PrimitiveDecoder, index: Int, builder: ShortArrayBuilder) {
        val value = decoder.decodeShortElement(descriptor, index)
        // Growing the buffer before the write keeps builder.size a valid index into data.
        builder.ensureCapacity()
        builder.data[builder.size++] = value
    }

    override fun ShortArray.toBuilder(): ShortArrayBuilder = ShortArrayBuilder().also {
        it.data = this
        it.size = this.size
        it.ensureCapacity(10)
    }

    override fun writeContents(encoder: ValueEncoder, content: ShortArray, size: Int) {
        for (i in 0 until size) encoder.encodeShortElement(descriptor, i, content[i])
    }

    override fun empty(): ShortArray = ShortArray(0)
}
