/*
 * JSON reading and writing of the beauty config objects with the shared Gson. Unreadable text gives
 * null; a failed write gives "{}" (see GsonUtils3).
 */
package unnamed

object JsonParser {
    fun <T> fromJson(clazz: Class<T>, json: String?): T? {
        if (json.isNullOrEmpty()) return null
        return try {
            GsonUtils3.GSON.fromJson(json, clazz)
        } catch (e: Exception) {
            e.printStackTraceWithTag("fromJson: ", "JsonParser")
            null
        }
    }

    fun toJson(src: Any): String = GsonUtils3.toJson(src)
}
