/*
 * Logs parts joined into one line; the last part is the tag.
 */
package unnamed

import tv.athena.klog.api.KLog

object LogJoiner {
    fun info(vararg parts: Any?) {
        if (parts.isEmpty()) return
        KLog.i(parts.last().toString(), parts.dropLast(1).joinToString(""))
    }
}
