/*
 * Serializes a BooleanArray element by element through the descriptor, writing exactly size
 * entries on encode. Decoding appends each decoded boolean to a BooleanArrayBuilder. toBuilder
 * starts from an existing array with all its slots counted as filled, and reserves room for at
 * least ten.
 */
package unnamed

import kotlin.PublishedApi
import kotlinx.serialization.KSerializer

@PublishedApi
internal object BooleanArraySerializer : ArraySerializer<Boolean, BooleanArray, BooleanArrayBuilder>(BooleanSerializer.instance),
    KSerializer<BooleanArray> {
    override fun BooleanArray.collectionSize(): Int = size

    override fun append(decoder: PrimitiveDecoder, index: Int, builder: BooleanArrayBuilder) {
        val value = decoder.decodeBooleanElement(descriptor, index)
        // Capacity is checked before each write, so builder.size never runs past the end of data.
        builder.ensureCapacity()
        builder.data[builder.size++] = value
    }

    override fun BooleanArray.toBuilder(): BooleanArrayBuilder = BooleanArrayBuilder().also {
        it.data = this
        it.size = this.size
        it.ensureCapacity(10)
    }

    override fun writeContents(encoder: ValueEncoder, content: BooleanArray, size: Int) {
        for (i in 0 until size) encoder.encodeBooleanElement(descriptor, i, content[i])
    }

    override fun empty(): BooleanArray = BooleanArray(0)
}
