/*
 * Same shape as VisualEffect: one data string, written as a new single-field JSON object on each
 * call.
 */
package tv.athena.live.beauty.core.bean

import androidx.annotation.Keep
import org.json.JSONException
import org.json.JSONObject

@Keep
data class YYData(
    val data: String
) {
    @Throws(JSONException::class)
    fun toJsonObject(): JSONObject {
        return JSONObject().also {
            it.put("data", data)
        }
    }
}
