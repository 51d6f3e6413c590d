/*
 * Sends the Hydra transport's log lines to KLog at their level.
 */
package unnamed

import android.util.Log
import tv.athena.klog.api.KLog

class HydraLoggerImpl : HydraLogger.Delegate {
    override fun log(priority: Int, tag: String, msg: String, t: Throwable?) {
        when (priority) {
            Log.VERBOSE -> KLog.v(tag, msg)
            Log.DEBUG -> KLog.d(tag, msg)
            Log.INFO -> KLog.i(tag, msg)
            Log.WARN -> KLog.w(tag, msg)
            else -> KLog.e(tag, msg, t)
        }
    }
}
