/*
 * The shared Gson of the beauty and home code. fromJson lets a parse error propagate;
 * parseObjectSafely logs it and gives null.
 */
package unnamed

import com.google.gson.Gson
import tv.athena.klog.api.KLog

object GsonUtils {
    @JvmField
    val gson = Gson()

    fun <T> fromJson(json: String?, clazz: Class<T>): T? = gson.fromJson(json, clazz)

    fun <T> parseObjectSafely(clazz: Class<T>, json: String?): T? = try {
        gson.fromJson(json, clazz)
    } catch (e: Exception) {
        KLog.w("GsonUtils", "parseObjectSafely error: ${e.message}")
        null
    }
}

typealias GsonUtil = GsonUtils
