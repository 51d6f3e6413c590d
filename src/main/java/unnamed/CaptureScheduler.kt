/*
 * Declares camera capture control: an availability check, a task runner that reports success as a
 * Boolean, and a timed capture start that may return no handle.
 */
package unnamed

import com.yy.yycampro.camera.impl.capture.PreviewCallbackHandle
import com.yy.yycampro.camera.impl.capture.PreviewResourceReleaser

interface CaptureScheduler {

    fun isAvailable(): Boolean

    fun runSafely(task: () -> Unit): Boolean

    fun startCapture(
        timeoutMs: Long,
        target: PreviewResourceReleaser
    ): PreviewCallbackHandle?
}
