/*
 * Receives the camera events of the engine (through CameraEventHandler) or of a legacy camera
 * source: the camera opened and ready, its first preview frame, a facing switch and its result,
 * the front camera changing, a parameter change, errors, operation progress and the capture
 * parameters in force. Every hook does nothing by default, so a handler overrides only what it
 * needs.
 */
package unnamed

open class CameraEventCallback {
    open fun onCameraReady() {}

    open fun onCameraFirstPreviewFrame() {}

    open fun onCameraSwitchEvent(front: Boolean) {}

    open fun onCameraSwitchResult(success: Boolean) {}

    open fun onFrontCameraChanged(front: Boolean) {}

    open fun onParameterChanged(paramName: String, storeKey: Int, cameraId: Int) {}

    open fun onError(errorInfo: CameraErrorEvent) {}

    open fun onOperation(callback: CameraOperationEvent) {}

    open fun onCaptureParameters(capabilities: CaptureParameters) {}
}

/** Legacy camera sources and the beauty history name their handlers so. */
typealias CameraEventListener = CameraEventCallback

/** The PC link's camera handler extends it under this name. */
typealias CameraListenerBase = CameraEventCallback
