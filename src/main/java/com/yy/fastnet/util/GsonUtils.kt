/*
 * Wraps one shared Gson instance that writes null fields explicitly; both calls print any
 * failure's stack trace and return null instead of throwing.
 */
package com.yy.fastnet.util

import com.google.gson.GsonBuilder

internal class GsonUtils {

    companion object {

        private val gson = GsonBuilder().serializeNulls().create()

        @JvmStatic
        fun toJson(o: Any): String? {
            return try {
                gson.toJson(o)
            } catch (t: Throwable) {
                t.printStackTrace()
                null
            }
        }

        @JvmStatic
        fun <T> fromJson(json: String, clazz: Class<T>): T? {
            return try {
                // A null result may also mean a caught parse error.
                gson.fromJson(json, clazz)
            } catch (t: Throwable) {
                t.printStackTrace()
                null
            }
        }
    }
}
