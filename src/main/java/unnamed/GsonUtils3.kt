/*
 * Serializes any object to JSON with one shared Gson, and returns "{}" after logging when
 * serialization throws.
 */
package unnamed

import com.google.gson.Gson

object GsonUtils3 {
    val GSON: Gson = Gson()
    fun toJson(src: Any): String {
        return try {
            GSON.toJson(src)
        } catch (e: Exception) {
            e.printStackTraceWithTag("toJson: ", "JsonParser")
            "{}"
        }
    }
}
