/*
 * Holds one shared Gson instance for JSON parsing. fromJson lets parse errors reach the caller,
 * while parseObjectSafely logs them and returns null.
 */
package unnamed

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object GsonUtils2 {

    val mGson: Gson = Gson()

    init {
        GsonBuilder().apply {
        }
    }

    fun <T : Any> fromJson(json: String, classOfT: Class<T>?): T? {
        return mGson.fromJson(json, classOfT)
    }

    /**
     * Any Exception from Gson, such as malformed JSON, becomes a logged null instead of a throw.
     */
    fun <T : Any?> parseObjectSafely(classOfT: Class<T>?, json: String): T? {
        try {
            return mGson.fromJson(json, classOfT)
        } catch (exp: Exception) {
            logError("GsonUtil", "parseObject Error!! ${exp.message}")
            return null
        }
    }
}
