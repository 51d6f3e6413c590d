/*
 * Serializes JsonPrimitive only through JSON decoders and encoders. Decoding reads one whole
 * element and rejects anything that is not a primitive. Encoding sends null to the null serializer
 * and everything else to the literal serializer.
 */
package unnamed

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.internal.PrimitiveSerialDescriptor
import kotlinx.serialization.json.JsonLiteralSerializer

@PublishedApi
internal object JsonPrimitiveSerializer : KSerializer<JsonPrimitive> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("kotlinx.serialization.json.JsonPrimitive", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): JsonPrimitive {
        val element = decoder.asJsonDecoder().decodeJsonElement()
        // An object or array in this position is an error, not a conversion.
        if (element !is JsonPrimitive) throw JsonExceptions.unexpectedJsonElement("Unexpected JSON element, expected JsonPrimitive, had ${element::class}", element.toString(), -1)
        return element
    }

    override fun serialize(encoder: Encoder, value: JsonPrimitive) {
        verifyEncoder(encoder)
        if (value is JsonNull) {
            encoder.encodeSerializableValue(JsonNullSerializer, JsonNull)
        } else {
            // Assumes JsonNull and JsonLiteral are the only JsonPrimitive kinds; any other subtype
            // fails this cast.
            encoder.encodeSerializableValue(JsonLiteralSerializer, value as JsonLiteral)
        }
    }
}
