/*
 * Reacts to backend camera events for the legacy adapter. Errors and failed or cancelled switch
 * operations settle the pending switch with the facing the camera really has, or the requested
 * facing if it is closed. Capture parameters are recorded only until the adapter is closing.
 * The pending switch is read under switchLock.
 */
package com.yy.yycampro.home.impl.camera

import com.yy.yycampro.camera.api.CameraOperationStatus
import com.yy.yycampro.camera.api.CameraOperationType
import tv.athena.klog.api.KLog
import unnamed.CameraErrorEvent
import unnamed.CameraEventCallback
import unnamed.CameraOperationEvent
import unnamed.CaptureParameters

class CameraEventListener(
    val adapter: LegacyThunderCameraAdapter
) : CameraEventCallback() {

    override fun onCameraReady() {
        adapter.checkVideoSizeSupport()
    }

    override fun onError(errorInfo: CameraErrorEvent) {
        KLog.w("YYCamera-LegacyAdapter", "camera failed reason=${errorInfo.reason} code=${errorInfo.code}")
        // finishSwitch itself ignores the request once the adapter is closing.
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
            !adapter.closing &&
            capabilities.width > 0 &&
            capabilities.height > 0 &&
            capabilities.fps > 0 &&
            adapter.cameraSource.isCameraOpen() &&
            adapter.cameraSource.isFrontCamera() == capabilities.isFrontCamera
        ) {
            // finishSwitch reports this snapshot as the new capture format when its facing
            // matches the side a switch reached.
            adapter.lastSizeRange = capabilities
            adapter.sizeChangeCallback(capabilities.width, capabilities.height)
        }
        // Logging runs whether or not the parameters were applied.
        val size = if (capabilities.width > 0 && capabilities.height > 0) "${capabilities.width}x${capabilities.height}" else "unavailable"
        val fps = if (capabilities.fps > 0) capabilities.fps.toString() else "unavailable"
        KLog.i("YYCamera-LegacyAdapter", "capture parameters source=backend-event size=$size fps=$fps front=${capabilities.isFrontCamera} orientation=${capabilities.orientation}")
    }

    override fun onFrontCameraChanged(front: Boolean) {
        val request = synchronized(adapter.switchLock) { adapter.activeSwitch }
        // A pending switch takes priority; otherwise frontSwitchCallback hears about facing
        // changes until the adapter is closing.
        if (request != null) {
            with(adapter) { request.finishSwitch(front) }
        } else if (!adapter.closing) {
            adapter.frontSwitchCallback(front)
        }
    }
}
