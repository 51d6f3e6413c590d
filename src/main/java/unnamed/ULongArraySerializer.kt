/*
 * Serializes a ULongArray as a list of ULong elements. Each element is written and read through an
 * inline element as a signed Long, which keeps the bits, so ULong.MAX_VALUE is written as -1.
 * Decoding starts from empty() or toBuilder, and readElement then appends each element in turn.
 */
package unnamed

import kotlin.ExperimentalUnsignedTypes
import kotlin.PublishedApi
import kotlin.ULong
import kotlin.ULongArray

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder

@ExperimentalSerializationApi
@ExperimentalUnsignedTypes
@PublishedApi
internal object ULongArraySerializer : ArraySerializer<ULong, ULongArray, ULongArrayBuilder>(ULongSerializer) {
    override fun writeContent(encoder: CompositeEncoder, content: ULongArray, size: Int) {
        for (i in 0..size - 1) {
            encoder.encodeInlineElement(descriptor, i).encodeLong(content[i].toLong())
        }
    }

    override fun empty(): ULongArray {
        return ULongArray(0)
    }

    override fun ULongArray.toBuilder(): ULongArrayBuilder {
        val builder = ULongArrayBuilder()
        builder.buffer = this
        // Existing elements count as already filled, so decoded elements are appended after them.
        builder.position = size
        builder.ensureCapacity(10)
        return builder
    }

    override fun readElement(decoder: CompositeDecoder, index: Int, builder: ULongArrayBuilder) {
        val element = decoder.decodeInlineElement(descriptor, index).decodeLong().toULong()
        // Capacity is ensured before every write, so the position++ store never runs past the
        // buffer.
        builder.ensureCapacity()
        builder.buffer[builder.position++] = element
    }

    override fun ULongArray.collectionSize(): Int {
        return size
    }
}
