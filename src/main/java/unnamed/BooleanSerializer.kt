/*
 * Serializer for Boolean that writes through writeBoolean and reads through decodeBoolean under
 * the name "kotlin.Boolean".
 */
package unnamed

import kotlin.PublishedApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor

@PublishedApi
internal object BooleanSerializer : KSerializer<Boolean> {
    override val descriptor: SerialDescriptor =
        PrimitiveDescriptor("kotlin.Boolean", SingletonState.IdleState)

    override fun serialize(encoder: ValueWriter, value: Boolean) = encoder.writeBoolean(value)
    override fun deserialize(decoder: ValueReader): Boolean = decoder.decodeBoolean()
}
