/*
 * kotlinx.serialization serializer that writes a Uuid as its string form and reads it back with
 * Uuid.parse, declared as a primitive string so formats treat it like any other string field.
 */
package unnamed

import kotlin.PublishedApi
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@PublishedApi
@ExperimentalUuidApi
internal object UuidSerializer : KSerializer<Uuid> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("kotlin.uuid.Uuid", PrimitiveKind.STRING)


    override fun serialize(encoder: Encoder, value: Uuid) {
        encoder.encodeString(value.toString())
    }

    override fun deserialize(decoder: Decoder): Uuid {
        // Uuid.parse throws IllegalArgumentException on text that is not a valid Uuid string, so
        // bad input fails decoding.
        return Uuid.parse(decoder.decodeString())
    }
}
