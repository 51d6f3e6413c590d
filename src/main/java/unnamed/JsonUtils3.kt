/*
 * Holds one shared default Gson and parses JSON text into a class the caller supplies.
 */
package unnamed

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object JsonUtils3 {
  @JvmField
  val GSON: Gson = run {
    GsonBuilder()
    Gson()
  }

  @JvmStatic
  fun parseObject(type: Class<*>?, json: String?): Any? {
    var result: Any?
    try {
      result = GSON.fromJson(json, type)
    } catch (e: Exception) {
      // Any parse error, including malformed JSON, is logged and turned into a null result.
      Logger4.error("GsonUtil", "parseObject Error!! $e")
      result = null
    }
    return result
  }
}
