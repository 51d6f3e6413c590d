/*
 * Logs a flag at info level as prefix followed by its value.
 */
package unnamed

import tv.athena.klog.api.KLog

object BooleanLogger {
    fun info(prefix: String, tag: String, value: Boolean) = KLog.i(tag, prefix + value)
}
