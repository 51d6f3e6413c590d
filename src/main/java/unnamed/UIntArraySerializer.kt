/*
 * Serializes a UIntArray by writing each element as an inline Int and reading it back into a
 * builder. Each value crosses the encoding as the same 32 bits, so signed and unsigned forms map
 * one to one.
 */
package unnamed

import kotlinx.serialization.ExperimentalSerializationApi

/**
 * Serializer for [UIntArray] that encodes each element as an inline [UInt] value.
 */
@ExperimentalSerializationApi
@ExperimentalUnsignedTypes
@PublishedApi
internal object UIntArraySerializer :
    ArraySerializer<UInt, UIntArray, UIntArrayBuilder>(UIntElementSerializer),
    ValueSerializer<UIntArray> {

    override fun collectionSize(array: UIntArray): Int = array.size

    override fun readElement(decoder: PrimitiveDecoder, index: Int, builder: UIntArrayBuilder) {
        // toUInt keeps the bits, so a decoded -1 becomes 4294967295u.
        val value = decoder.decodeInlineElement(descriptor, index).decodeInt().toUInt()
        builder.ensureCapacity()
        builder.buffer[builder.position++] = value
    }

    override fun toBuilder(array: UIntArray): UIntArrayBuilder {
        val builder = UIntArrayBuilder()
        builder.buffer = array
        // The position starts at the end of the wrapped array, so decoded elements are appended
        // after the existing ones.
        builder.position = array.size
        builder.ensureCapacity(10)
        return builder
    }

    override fun empty(): UIntArray = UIntArray(0)

    override fun writeContent(encoder: ValueEncoder, content: UIntArray, size: Int) {
        for (i in 0 until size) {
            // toInt keeps the bits, so 4294967295u is written as -1, which readElement reverses.
            encoder.encodeInlineElement(descriptor, i).encodeInt(content[i].toInt())
        }
    }
}
