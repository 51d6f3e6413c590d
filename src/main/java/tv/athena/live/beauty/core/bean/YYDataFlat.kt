/*
 * Pairs a data string with a timestamp and writes both as sibling top-level JSON fields, each call
 * creating a new object.
 */
package tv.athena.live.beauty.core.bean

import androidx.annotation.Keep
import org.json.JSONException
import org.json.JSONObject

@Keep
data class YYDataFlat(
    val data: String,
    val timestamp: String
) {
    @Throws(JSONException::class)
    fun toJsonObject(): JSONObject {
        return JSONObject().also {
            it.put("data", data)
            it.put("timestamp", timestamp)
        }
    }
}
