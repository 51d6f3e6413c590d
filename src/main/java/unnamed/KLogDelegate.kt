/*
 * Adapts the beauty SDK's ILogDelegate to KLog. Each level's tag, log id and payload are forwarded
 * unchanged, so beauty-module logs land in KLog output.
 */
package unnamed

import tv.athena.klog.api.KLog
import tv.athena.live.beauty.core.api.ILogDelegate

class KLogDelegate : ILogDelegate {
    override fun d(tag: String, logId: String, vararg data: Any?) {
        KLog.d(tag, logId, *data)
    }

    override fun e(tag: String, logId: String, t: Throwable) {
        KLog.e(tag, logId, t)
    }

    override fun i(tag: String, logId: String, vararg content: Any?) {
        KLog.i(tag, logId, *content)
    }

    override fun w(tag: String, logId: String, vararg content: Any?) {
        KLog.w(tag, logId, *content)
    }

    override fun d(tag: String, logId: String) {
        KLog.d(tag, logId)
    }

    override fun i(tag: String, logId: String) {
        KLog.i(tag, logId)
    }

    override fun e(tag: String, logId: String) {
        KLog.e(tag, logId)
    }
}
