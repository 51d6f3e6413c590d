/*
 * Holds a response timestamp as a string and builds a JSON object with that single field on
 * request.
 */
package tv.athena.live.beauty.core.bean

import androidx.annotation.Keep
import org.json.JSONException
import org.json.JSONObject

@Keep
data class BaseResp(
    val timestamp: String
) {
    @Throws(JSONException::class)
    fun toJsonObject(): JSONObject {
        return JSONObject().also {
            it.put("timestamp", timestamp)
        }
    }
}
