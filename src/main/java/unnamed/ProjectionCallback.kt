/*
 * Forwards MediaProjection callbacks for one projection, identified by projectionId, to
 * ScreenCaptureService.
 */
package unnamed

import android.media.projection.MediaProjection
import com.yy.yycampro.home.main.screenrecord.ScreenCaptureService
import tv.athena.klog.api.KLog

/**
 * MediaProjection 回调。
 *
 * onStop：系统撤回授权时直接走停止流程。
 * onCapturedContentResize：当前投屏仍有效时记录新的内容尺寸。
 */
internal class ProjectionCallback(
    private val service: ScreenCaptureService,
    private val projectionId: Long,
) : MediaProjection.Callback() {
    override fun onCapturedContentResize(width: Int, height: Int) {
        // Resize events are logged only while this projection is still the service's active one,
        // so callbacks from an earlier projection stay silent.
        if (service.isCurrentSession(projectionId)) {
            KLog.i(
                service.TAG,
                "\u5f55\u5236\u5185\u5bb9\u5c3a\u5bf8\u53d8\u5316: ${width}x$height id=$projectionId"
            )
        }
    }

    override fun onStop() {
        // Stop is forwarded without the active check and always passes this callback's
        // projectionId with a fixed reason.
        service.stopCapture(projectionId, reason = "system-projection-stop")
    }
}
