/*
 * Serializer for FloatArray that decodes elements one at a time into a growable FloatArrayBuilder
 * and encodes the first size elements through the encoder. The shared floatArraySerializer
 * instance uses FloatSerializer for the single elements.
 */
package unnamed

import kotlin.PublishedApi
import kotlinx.serialization.KSerializer

@PublishedApi
internal class FloatArraySerializer(elementSerializer: KSerializer<Float>) : ArraySerializer<Float, FloatArray, FloatArrayBuilder>(
    elementSerializer
) {
    override fun getSize(value: FloatArray): Int = value.size
    override fun deserialize(decoder: PrimitiveDecoder, index: Int, builder: FloatArrayBuilder) {
        val value = decoder.decodeFloatElement(descriptor, index)
        // Capacity is ensured before each store, so position never runs past the end of buffer.
        builder.ensureCapacity()
        builder.buffer[builder.position++] = value
    }
    /**
     * The builder starts from the given array with position at its end, so decoded elements are
     * appended after the existing contents.
     */
    override fun toBuilder(value: FloatArray): FloatArrayBuilder {
        val builder = FloatArrayBuilder()
        builder.buffer = value
        builder.position = value.size
        builder.ensureCapacity(10)
        return builder
    }
    override fun newBuilder(): FloatArray =
        FloatArray(0)
    override fun writeContents(encoder: ValueEncoder, value: FloatArray, size: Int)
    {
        // Only indices below size are written, even if the array is longer.
        for (i in 0 until size)
        {
            encoder.encodeFloatElement(descriptor, i, value[i])
        }
    }
    companion object {
        @JvmField
        val floatArraySerializer = FloatArraySerializer(
            FloatSerializer
        )
    }
}
