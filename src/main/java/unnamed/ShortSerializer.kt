/*
 * Serializer for Short that passes values straight to the encoder's writeShort and reads them back
 * with decodeShort.
 */
package unnamed

import kotlin.PublishedApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor

@PublishedApi
internal object ShortSerializer : KSerializer<Short> {
    override val descriptor: SerialDescriptor =
        PrimitiveDescriptor("kotlin.Short", SingletonState.StoppedState)

    override fun serialize(encoder: ValueWriter, value: Short) = encoder.writeShort(value)
    override fun deserialize(decoder: ValueReader): Short = decoder.decodeShort()
}
