/*
 * JSON text of any object through the shared Gson; null gives "null".
 */
package unnamed

fun Any?.toJson(): String = GsonUtils2.mGson.toJson(this)
