/*
 * Wraps one data string. toJsonObject builds a fresh JSON object holding it under the "data" key
 * on each call.
 */
package tv.athena.live.beauty.core.bean

import androidx.annotation.Keep
import org.json.JSONException
import org.json.JSONObject

@Keep
data class VisualEffect(
    val data: String
) {
    @Throws(JSONException::class)
    fun toJsonObject(): JSONObject {
        return JSONObject().also {
            it.put("data", data)
        }
    }
}
