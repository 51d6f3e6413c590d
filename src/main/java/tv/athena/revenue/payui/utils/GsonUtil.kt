/*
 * Shares one default Gson instance and wraps deserialization so parse errors are logged and
 * returned as null, not thrown.
 */
package tv.athena.revenue.payui.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog

object GsonUtil {
    val gson: Gson = GsonBuilder().create()

    fun parseObject(clazz: Class<*>, jsonString: String?): Any? {
        return try {
            gson.fromJson(jsonString, clazz)
        } catch (e: Exception) {
            RLog.c("GsonUtil", "parseObject Error!! $e")
            null
        }
    }
}
