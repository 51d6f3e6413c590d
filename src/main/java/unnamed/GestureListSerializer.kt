/*
 * Turns the applied gesture list into the string saved as the gesture history (JSON).
 */
package unnamed

import com.google.gson.Gson

object GestureListSerializer {
    private val gson = Gson()

    fun serialize(items: List<GestureItem>): String = gson.toJson(items)
}
