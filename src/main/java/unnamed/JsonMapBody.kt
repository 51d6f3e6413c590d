/*
 * Builds on the parent's JSON and adds every map entry, so on a clash the map's value wins.
 */
package unnamed

import org.json.JSONObject

class JsonMapBody(val params: Map<*, *>) : JsonBody() {
    override fun toJson(): JSONObject {
        val json = super.toJson()

        for ((key, value) in params.entries) {
            // Each key must be a String or the cast throws.
            json.put(key as String, value)
        }

        return json
    }
}
