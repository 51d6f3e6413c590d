/*
 * Abstract serializer tied to JSON. Decoding casts the decoder to JsonDecoder and reads
 * one whole JsonElement, and encoding gets the Json instance from the encoder. Both then throw
 * NullPointerException, as does reading descriptor.
 */
package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder

abstract class JsonElementSerializer<T> : KSerializer<T> {
    override val descriptor: SerialDescriptor
        get() = throw NullPointerException()

    override fun deserialize(decoder: Decoder): T {
        val input = decoder as JsonDecoder
        // The element is read before the throw, so the decoder's input has already advanced past
        // it.
        val tree: JsonElement = input.decodeJsonElement()
        val json = input.json
        throw NullPointerException()
    }

    override fun serialize(encoder: Encoder, value: T) {
        (encoder as JsonEncoder).json
        throw NullPointerException()
    }
}
