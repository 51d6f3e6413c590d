/*
 * Decodes by reading the whole input as one JSON element and handing it to a tree decoder of the
 * matching kind. The decoding strategy comes from the subclass's serializer(). Encoding only
 * passes the value to the writer context's fail.
 */
package unnamed

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

abstract class JsonDecoderBase<T> : ValueSerializer<T> {
    override fun descriptor(): ValueDescriptor? = null

    override fun decode(decoder: ValueReader): T {
        val input = JsonReaders.asJsonReader(decoder)
        val element = input.readJsonElement()
        // Unchecked cast: the strategy from serializer() must also be a ValueSerializer, or this
        // throws ClassCastException.
        val deserializer = serializer() as ValueSerializer<T>
        val format = input.format()
        // Pick a tree decoder matching the element kind
        return when (element) {
            is JsonObject -> JsonObjectDecoder(format, element)
            is JsonArray -> JsonArrayDecoder(format, element)
            is LiteralJsonElement,
            JsonNull -> PrimitiveJsonDecoder(format, element as JsonPrimitive, null)
            else -> throw NoWhenBranchMatchedException()
        }.decodeValue(deserializer)
    }

    override fun encode(encoder: ValueWriter, value: T) {
        encoder.context().fail(null, value)
    }

    abstract fun serializer(): ValueDecodingStrategy<T>
}
