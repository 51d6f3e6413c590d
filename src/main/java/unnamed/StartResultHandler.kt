/*
 * Lets the stop of a screen capture go on whatever became of the last capture start: a failed
 * start is only logged.
 */
package unnamed

import com.yy.yycampro.home.main.screenrecord.ScreenCaptureService
import tv.athena.klog.api.KLog

class StartResultHandler(
    private val service: ScreenCaptureService,
    private val sessionId: Long,
    val kind: Int,
) : (Any?, Throwable?) -> Unit {
    override fun invoke(result: Any?, error: Throwable?) {
        if (error != null) KLog.w(service.TAG, "录屏最后一次启动失败 id=$sessionId: ${error.message}")
    }
}
