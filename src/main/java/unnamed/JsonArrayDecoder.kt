/*
 * Decodes a JSON array element by element. Each element's index, written as a string, serves as
 * its tag, and currentElement parses that tag back into an integer to look the element up.
 */
package unnamed

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.descriptors.SerialDescriptor

private class JsonArrayDecoder(
    json: JsonFormat,
    private val array: JsonArray
) : DecodingStep(json, array, null) {

    private val size: Int = array.size
    private var currentIndex = -1

    override fun currentObject(): JsonElement = array

    override fun currentElement(tag: String): JsonElement = array[tag.toInt()]
    override fun elementName(descriptor: SerialDescriptor, index: Int): String = index.toString()

    override fun decodeElementIndex(descriptor: SerialDescriptor): Int {
        // The loop body returns on its first pass, so indices 0 through size - 1 come out one per
        // call and then -1. An empty array yields -1 on the first call.
        while (currentIndex < size - 1) {
            currentIndex++
            return currentIndex
        }
        // No more elements
        return -1
    }
}
