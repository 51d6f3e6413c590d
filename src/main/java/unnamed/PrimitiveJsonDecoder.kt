/*
 * Decodes a lone JSON primitive by registering it under a single primitive tag. It always reports
 * element index 0 and answers only that tag with the wrapped value, while other tags are rejected
 * with an error message.
 */
package unnamed

import kotlinx.serialization.json.JsonElement

internal class PrimitiveJsonDecoder(
    format: JsonFormat,
    private val value: JsonElement,
    s: String
) : DecodingStep(format, value, s) {
    init {
        tags.add("primitive")
    }

    override fun decodeElementIndex(descriptor: zb4): Int {
        return 0
    }

    override fun currentElement(tag: String): JsonElement = when {
        tag === "primitive" -> value
        else -> MultiListener.g("This input can only handle primitives with 'primitive' tag")
    }

    override fun currentObject(): JsonElement = value
}
