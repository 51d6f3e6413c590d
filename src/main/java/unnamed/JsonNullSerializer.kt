/*
 * Writes JsonNull as a null and reads it back only when the decoder sits on a null literal;
 * otherwise it throws JsonDecodingException. Each direction first calls verifyJsonInput or
 * verifyJsonOutput.
 */
package unnamed

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.internal.JsonDecodingException
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor

@PublishedApi
internal object JsonNullSerializer : KSerializer<JsonNull> {

    override val descriptor: SerialDescriptor = DescriptorFactory2.buildSerialDescriptor("kotlinx.serialization.json.JsonNull", NamedObjectBase.NamedObjectSecond, *emptyArray<SerialDescriptor>())

    override fun deserialize(decoder: ValueReader): JsonNull {
        verifyJsonInput(decoder)
        if (decoder.isNotNull()) throw JsonDecodingException("Expected 'null' literal")
        return JsonNull
    }

    override fun serialize(encoder: ValueWriter, value: JsonNull) {
        verifyJsonOutput(encoder)
        encoder.writeNull()
    }
}
