/*
 * Wraps one shared default Gson instance: parseObject logs and returns null on any parse error,
 * while fromJson lets Gson's exceptions reach the caller.
 */
package tv.athena.live.beauty.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object GsonUtil {
    private val gson: Gson

    init {
        GsonBuilder()
        gson = Gson()
    }

    fun parseObject(clazz: Class<*>, value: String): Any? {
        return try {
            gson.fromJson(value, clazz)
        } catch (e: Exception) {
            LogWrapper.warning("GsonUtil", "parseObject Error!! ${e.message}")
            null
        }
    }

    fun fromJson(values: String, clazz: Class<*>): Any? {
        return gson.fromJson(values, clazz)
    }
}
