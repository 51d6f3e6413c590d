/*
 * Collects encoded elements into a list and exposes them as a JsonArray.
 */
package unnamed

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement

private class JsonTreeListEncoder(format: kg2, nodeConsumer: (JsonElement) -> Unit) :
    Connection(format, nodeConsumer) {
    val array = ArrayList<JsonElement>()

    override val currentObject: JsonElement
        get() = JsonArray(array)

    override fun elementName(desc: zb4, index: Int): String = index.toString()

    override fun putElement(key: String, element: JsonElement) {
        // elementName turns the index into the key, and this parses it back to insert at that
        // position. An index beyond the list size throws.
        array.add(key.toInt(), element)
    }
}
