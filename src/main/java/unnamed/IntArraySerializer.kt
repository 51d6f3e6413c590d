/*
 * Serializes IntArray through the generic array serializer. Decoding appends each element to a
 * growable builder, and encoding writes the first size entries in index order.
 */
package unnamed

import kotlin.PublishedApi
import kotlinx.serialization.KSerializer

/**
 * 由 `Int` 元素组成的数组的序列化器。
 */

@PublishedApi

internal class IntArraySerializer(
    elementSerializer: KSerializer<Int>
) : ArraySerializer<Int, IntArray, IntArrayBuilder>(elementSerializer), KSerializer<IntArray> {

    // 共享实例。
    companion object {
        @JvmField
        val instance = IntArraySerializer(IntSerializer)
    }
    override fun IntArray.collectionSize() = size

    override fun deserialize(decoder: PrimitiveDecoder, ix: Int, builder: IntArrayBuilder) {
        val value = decoder.decodeIntElement(descriptor, ix)
        // Capacity is ensured before each write, because position may equal the buffer's length.
        builder.ensureCapacity()
        builder.buffer[builder.position++] = value
    }

    override fun IntArray.toBuilder(): IntArrayBuilder {
        val builder = IntArrayBuilder()
        // The existing array becomes the buffer with position at its end, so decoded elements are
        // appended after the current contents.
        builder.buffer = this
        builder.position = size
        builder.ensureCapacity(10)
        return builder
    }

    override fun empty(): IntArray = IntArray(0)

    override fun writeContents(encoder: ValueEncoder, content: IntArray, size: Int) {
        for (i in 0 until size) {
            encoder.encodeIntElement(i, content[i], descriptor)
        }
    }
}
