/*
 * Reacts to backend camera events for the legacy adapter. Errors and failed or cancelled switch
 * operations settle the pending switch with the facing the camera really has, or the requested
 * facing if it is closed. Capture parameters are applied only while the adapter is active and
 * unpaused. The pending switch is read under switchLock, while capture fields are written under
 * the adapter's own monitor.
 */
package com.yy.yycampro.home.impl.camera

import com.yy.yycampro.camera.api.CameraOperationStatus
import com.yy.yycampro.camera.api.CameraOperationType
import tv.athena.klog.api.KLog
import unnamed.CameraErrorEvent
import unnamed.CameraEventCallback
import unnamed.CameraOperationEvent
import unnamed.CaptureParameters
import unnamed.CaptureSpec
import kotlin.math.max
import kotlin.math.min

class CameraEventListener(
    val adapter: LegacyThunderCameraAdapter
) : CameraEventCallback() {

    override fun onCameraReady() {
        adapter.checkVideoSizeSupport()
    }

    override fun onError(errorInfo: CameraErrorEvent) {
        KLog.w("YYCamera-LegacyAdapter", "camera failed reason=${errorInfo.reason} code=${errorInfo.code}")
        // While the adapter is active, errors are only logged and never end a pending switch.
        if (adapter.active) {
            return
        }
        val request = synchronized(adapter.switchLock) { adapter.activeSwitch } ?: return
        with(adapter) { request.finishSwitch(cameraSource.run { if (isCameraOpen()) isFrontCamera() else request.targetFront }) }
    }

    override fun onOperation(callback: CameraOperationEvent) {
        if (callback.type != CameraOperationType.CAMERA_SWITCH) return
        val state = callback.operationId to callback.target
        // synchronized is inline, so the bare return below leaves onOperation and releases the
        // lock. A STARTED event binds the first (operationId, target) pair to the request and
        // yields null; any later event counts only if its pair matches, so events of other
        // operations are ignored.
        val pending = synchronized(adapter.switchLock) {
            val request = adapter.activeSwitch ?: return
            if (callback.status == CameraOperationStatus.STARTED) {
                if (request.pendingResult == null) {
                    request.pendingResult = state
                }
                null
            } else {
                request.takeIf { it.pendingResult == state }
            }
        } ?: return
        // Any other matching status leaves the request pending.
        if (callback.status == CameraOperationStatus.FAILED || callback.status == CameraOperationStatus.CANCELLED) {
            with(adapter) { pending.finishSwitch(cameraSource.run { if (isCameraOpen()) isFrontCamera() else pending.targetFront }) }
        }
    }

    override fun onCaptureParameters(capabilities: CaptureParameters) {
        // All checks must hold, including that the event's facing matches the open camera, so
        // parameters from a stale camera are not applied.
        if (
            adapter.active &&
            !adapter.paused &&
            capabilities.width > 0 &&
            capabilities.height > 0 &&
            capabilities.fps > 0 &&
            adapter.cameraSource.isCameraOpen() &&
            adapter.cameraSource.isFrontCamera() == capabilities.isFrontCamera
        ) {
            // The listener gets the bitrate of the previous spec, or 4000 when none exists.
            adapter.captureParametersListener.invoke(capabilities, adapter.captureSpec?.bitrate ?: 4000)
            synchronized(adapter) {
                // The spec stores the shorter side first: a 1280x720 event at 30 fps with no
                // earlier spec gives CaptureSpec(720, 1280, 30, 4000).
                adapter.captureSpec = CaptureSpec(
                    min(capabilities.width, capabilities.height),
                    max(capabilities.width, capabilities.height),
                    capabilities.fps,
                    adapter.captureSpec?.bitrate ?: 4000
                )
                adapter.captureParameters = capabilities
            }
        }
        // Logging runs whether or not the parameters were applied.
        val size = if (capabilities.width > 0 && capabilities.height > 0) "${capabilities.width}x${capabilities.height}" else "unavailable"
        val fps = if (capabilities.fps > 0) capabilities.fps.toString() else "unavailable"
        KLog.i("YYCamera-LegacyAdapter", "capture parameters source=backend-event size=$size fps=$fps front=${capabilities.isFrontCamera} orientation=${capabilities.orientation}")
    }

    override fun onFrontCameraChanged(front: Boolean) {
        val request = synchronized(adapter.switchLock) { adapter.activeSwitch }
        // A pending switch takes priority; the observer hears about facing changes only while the
        // adapter is active and unpaused.
        if (request != null) {
            with(adapter) { request.finishSwitch(front) }
        } else if (adapter.active && !adapter.paused) {
            adapter.frontCameraObserver.onFrontChanged(front)
        }
    }
}
