/*
 * Serializes Float as a primitive FLOAT descriptor, passing values straight to the encoder's
 * writeFloat and the decoder's readFloat.
 */
package unnamed

import kotlin.PublishedApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor

@PublishedApi
internal object FloatSerializer : KSerializer<Float> {

    override val descriptor: SerialDescriptor =
        PrimitiveDescriptor("kotlin.Float", PrimitiveKind.FLOAT)

    override fun serialize(encoder: ValueWriter, value: Float) = encoder.writeFloat(value)

    override fun deserialize(decoder: ValueReader): Float = decoder.readFloat()
}
