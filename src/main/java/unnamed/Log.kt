/*
 * Finishes a caller's log line (its StringBuilder plus one last value) and writes it to KLog.
 */
package unnamed

import tv.athena.klog.api.KLog

object Log {
    @JvmStatic fun appendAndLog(builder: StringBuilder, value: Any?, tag: String) = KLog.i(tag, builder.append(value).toString())

    @JvmStatic fun appendTextAndLog(builder: StringBuilder, text: String, tag: String) = KLog.w(tag, builder.append(text).toString())
}
