/*
 * Reports a failed camera switch: after release nothing happens; otherwise the capture state
 * becomes ERROR and every event handler receives an UNKNOWN-reason error carrying the failure
 * code.
 */
package com.yy.yycampro.home.impl.camera

import com.yy.yycampro.camera.api.CameraCaptureState
import com.yy.yycampro.camera.api.CameraErrorReason
import tv.athena.klog.api.KLog
import unnamed.CameraErrorEvent

/** Marks the capture state as failed and reports a failed camera switch to the event handlers. */
class SwitchFailureHandler(
    val owner: ThunderCameraService
) : ThunderCaptureController.SwitchListener {

    fun onSwitchFailed(code: Int, front: Boolean) {
        if (owner.released) return
        owner.captureState.value = CameraCaptureState.ERROR
        KLog.w("YYCamera-Thunder", "switch failed targetFront=$front causeCode=$code")
        owner.eventHandlers.forEach { handler ->
            handler.onError(CameraErrorEvent(CameraErrorReason.UNKNOWN, "Thunder 切摄或采集规格恢复失败", true, code = code))
        }
    }
}
