/*
 * Turns the applied gesture list into the string saved as the gesture history (JSON), and back.
 */
package unnamed

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object GestureListSerializer {
    private val gson = Gson()

    fun serialize(items: List<GestureItem>): String = gson.toJson(items)

    /** Reads a saved history; an empty or unreadable string gives an empty list. */
    fun parse(json: String): List<GestureItem> {
        if (json.isEmpty()) return emptyList()
        return try {
            gson.fromJson<List<GestureItem>>(json, object : TypeToken<List<GestureItem>>() {}.type).orEmpty()
        } catch (e: Exception) {
            BeautyLog.logWarn("GestureListSerializer", "parse failed: $e")
            emptyList()
        }
    }
}
