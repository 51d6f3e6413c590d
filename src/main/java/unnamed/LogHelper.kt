/*
 * KLog shortcuts that join a prefix and one or two values into a message under a tag, plus the
 * statistics event report used beside them.
 */
package unnamed

import tv.athena.klog.api.KLog

object LogHelper {
    @JvmStatic fun logInfo(prefix: String, value: Any?, tag: String) = KLog.i(tag, "$prefix$value")

    @JvmStatic fun logInfo(prefix: String, value: Any?, label: String, second: Any?, tag: String) =
        KLog.i(tag, "$prefix$value$label$second")

    @JvmStatic fun logWithDetail(prefix: String, detail: Any?, tag: String) = KLog.i(tag, "$prefix$detail")

    @JvmStatic fun logJoined(prefix: String, value: Any?, tag: String?) = KLog.i(tag ?: "", "$prefix$value")

    @JvmStatic fun logBoolean(prefix: String, tag: String, value: Boolean) = KLog.i(tag, prefix + value)

    @JvmStatic fun logValue(prefix: String, tag: String, value: Boolean) = KLog.i(tag, prefix + value)

    @JvmStatic fun logFlag(prefix: String, tag: String, value: Boolean) = KLog.i(tag, prefix + value)

    @JvmStatic fun reportEvent(eventId: String, properties: Map<String, String>?) =
        StatisticsReporter2.reportEvent(eventId, properties)
}
