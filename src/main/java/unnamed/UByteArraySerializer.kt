/*
 * Serializes unsigned byte arrays element by element, writing each value as a signed byte and
 * reading it back with toUByte. Decoding starts from a builder that wraps an existing array,
 * appends each decoded element at size, and the builder then supplies the final array.
 */
package unnamed

import kotlin.ExperimentalUnsignedTypes
import kotlin.PublishedApi
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.internal.UByteSerializer

@ExperimentalUnsignedTypes
@ExperimentalSerializationApi
@PublishedApi
internal object UByteArraySerializer : ArraySerializer<UByte, UByteArray, UByteArrayBuilder>(UByteSerializer),
    ValueSerializer<UByteArray> {

    override fun collectionSize(array: UByteArray): Int = array.size

    override fun readElement(decoder: ElementDecoder, index: Int, builder: UByteArrayBuilder) {
        // The bit pattern is kept, so 200u is encoded as -56 and decoded back to 200u.
        val value = decoder.decodeInlineElement(descriptor, index).decodeByte().toUByte()
        // Make room for one more element before appending.
        builder.setPosition()
        builder.data[builder.size++] = value.toByte()
    }

    override fun toBuilder(array: UByteArray): UByteArrayBuilder {
        val builder = UByteArrayBuilder()
        builder.data = array.toByteArray()
        // Size starts at the array length, so decoded elements are appended after the existing
        // ones.
        builder.size = array.size
        // Reserve spare capacity for further elements.
        builder.setPosition(10)
        return builder
    }

    override fun empty(): UByteArray = UByteArray(0)

    override fun writeContent(encoder: ElementEncoder, content: UByteArray, size: Int) {
        // Only the first size elements are written, which may be fewer than content.size.
        for (i in 0 until size) {
            encoder.encodeInlineElement(descriptor, i).encodeByte(content[i].toByte())
        }
    }
}
