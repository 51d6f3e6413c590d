/*
 * Bridges SurfaceHolder lifecycle events to MirrorManager: rendering starts on a surfaceChanged
 * once the observer is registered, later size changes are handed to the running GL thread as
 * pending dimensions, and destroying the surface stops rendering.
 */
package unnamed

import android.view.SurfaceHolder
import tv.athena.klog.api.KLog

class MirrorSurfaceCallback(private val mirrorManager: MirrorManager) : SurfaceHolder.Callback {
    override fun surfaceCreated(holder: SurfaceHolder) {
        KLog.i("MirrorManager", "Surface created")
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        KLog.i("MirrorManager", "Surface changed: ${width}x${height}, glThread=${mirrorManager.glThread != null}")
        // Without a GL thread, rendering starts only if the observer is registered; otherwise the
        // event is only logged.
        if (mirrorManager.glThread == null) {
            if (mirrorManager.observerRegistered) {
                mirrorManager.startRendering(holder, width, height)
            } else {
                KLog.d("MirrorManager", "Wait for observer init (initialized=${mirrorManager.observerRegistered})")
            }
        } else {
            KLog.i("MirrorManager", "GL thread already running, updating viewport size: ${width}x${height}")
            val glThread = mirrorManager.glThread
            // The pending size is written before surfaceSizeChanged is set, and an unchanged size
            // leaves the flag untouched.
            if (glThread != null && (width != glThread.surfaceWidth || height != glThread.surfaceHeight)) {
                KLog.i(
                    glThread.logTag,
                    "updateSurfaceSize: ${glThread.surfaceWidth}x${glThread.surfaceHeight} \u2192 ${width}x${height}",
                )
                glThread.pendingWidth = width
                glThread.pendingHeight = height
                glThread.surfaceSizeChanged = true
            }
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        KLog.i("MirrorManager", "Surface destroyed")
        mirrorManager.stopRendering()
    }
}
