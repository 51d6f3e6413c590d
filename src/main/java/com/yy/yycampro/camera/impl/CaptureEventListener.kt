/*
 * Forwards camera callbacks into the capture service while this listener is still valid. A
 * listener is valid only if its generation matches the service's `sourceGeneration`, no stop is
 * pending and `isCurrent` returns true. Focus state goes to control state, and area changes are
 * dispatched as events. PAUSED is the only capture state forwarded; the other lifecycle states
 * come from session snapshots. Errors fail pending operations before they are logged and sent to
 * handlers.
 */
package com.yy.yycampro.camera.impl

import android.graphics.Rect
import com.yy.yycampro.camera.api.CameraCaptureState
import com.yy.yycampro.camera.log.CameraLog
import unnamed.CameraCallback
import unnamed.CameraControlState
import unnamed.CameraError
import unnamed.CameraErrorEvent

class CaptureEventListener(
    private val generation: Long,
    private val impl: CameraCaptureServiceImpl,
    private val isCurrent: () -> Boolean
) : CameraCallback {
    override fun onFocusStateChanged(state: CameraControlState) {
        if (!isEventAllowed()) return
        impl._controlState.tryEmit(state)
    }

    override fun onFocusAreaChanged(rect: Rect) {
        if (!isEventAllowed()) return
        // The `Rect` is copied so the dispatched event does not share the callback's mutable
        // instance.
        impl.dispatchCameraEvent(FocusAreaChanged(Rect(rect)))
    }

    override fun onExposureAreaChanged(rect: Rect) {
        if (!isEventAllowed()) return
        impl.dispatchCameraEvent(ExposureAreaChanged(Rect(rect)))
    }

    override fun onCaptureStateChanged(state: CameraCaptureState) {
        if (isEventAllowed() && state == CameraCaptureState.PAUSED) impl._state.tryEmit(state)
    }

    override fun onCameraOpened() {
        // 只做事件有效性检查，没有其他处理
        isEventAllowed()
    }

    override fun onCameraFirstPreviewFrame() = Unit

    override fun onCameraError(error: CameraError) {
        if (!isEventAllowed()) return
        // Pending operations are failed before the error is logged and dispatched.
        impl.failPendingOperations(error)
        CameraLog.error(CameraLog.Category.CAPTURE, impl.component, null) {
            "Camera partial_capture_failed mode=avSplit videoExternal=true audioExternal=true " +
                "camera=${error.logValue()}"
        }
        impl.dispatchCameraEvent(CameraErrorEvent(error))
    }

    override fun onCameraClosed() = Unit
    /**
     * All three conditions must hold, so a listener from an older source generation or a stopping
     * session drops every callback.
     */
    fun isEventAllowed(): Boolean =
        generation == impl.sourceGeneration && impl.captureStopCompletion == null && isCurrent()
}
