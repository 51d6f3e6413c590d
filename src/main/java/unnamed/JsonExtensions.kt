/*
 * JSON text of any object through the shared Gson; null gives "null".
 */
package unnamed

fun Any?.toJson(): String = GsonUtils2.mGson.toJson(this)

/** Logs the throwable with its stack under tag, the message after prefix. */
fun Throwable.printStackTraceWithTag(prefix: String, tag: String) = tv.athena.klog.api.KLog.e(tag, prefix + message, this)

/** Logs the throwable's message under tag, after prefix. */
fun Throwable.logErrorWithMessage(prefix: String, tag: String) = tv.athena.klog.api.KLog.e(tag, prefix + message)
