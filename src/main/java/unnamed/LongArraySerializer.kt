/*
 * Serializes a LongArray as indexed long elements, using the array size as the collection size and
 * an empty array as the default. Decoding fills a LongArrayBuilder whose position counts the
 * filled slots. toBuilder seeds the builder with an existing array, so decoded elements are
 * appended after it.
 */
package unnamed

import kotlinx.serialization.internal.LongArrayBuilder

@PublishedApi
internal object LongArraySerializer : ArraySerializer<Long, LongArray, LongArrayBuilder>(Long.serializer()) {
    override fun LongArray.collectionSize(): Int = size

    override fun LongArray.toBuilder(): LongArrayBuilder {
        val builder = LongArrayBuilder()
        builder.array = this
        builder.position = size
        builder.ensureCapacity(10)
        return builder
    }

    override fun empty(): LongArray = LongArray(0)

    override fun readElement(decoder: PrimitiveDecoder, index: Int, builder: LongArrayBuilder) {
        val element = decoder.decodeLongElement(descriptor, index)
        builder.ensureCapacity()
        builder.array[builder.position++] = element
    }

    override fun writeContents(encoder: ValueEncoder, content: LongArray, size: Int) {
        for (i in 0 until size) encoder.encodeLongElement(descriptor, i, content[i])
    }
}
