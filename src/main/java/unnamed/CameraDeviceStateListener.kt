/*
 * Handles camera2 device state callbacks for one tracked open request and reports the results to
 * the controller. Each callback first records the device on the request, then checks whether that
 * request is still the controller's current one and not closed. A stale request has its device
 * closed without any handler being notified. Disconnects and errors mark the request closed, close
 * the device and clear the controller's device if it matches, then raise a CameraError. onClosed
 * clears the device reference and removes the request from requestTracker.
 */
package unnamed

import android.hardware.camera2.CameraDevice
import com.yy.yycampro.camera.api.CameraErrorReason

class CameraDeviceStateListener(
    private val request: CameraRequestTracker.CameraRequest,
    private val callbacks: CameraDeviceController,
) : CameraDevice.StateCallback() {

    override fun onOpened(selection: CameraDevice) {
        request.cameraDevice = selection
        // The identity check fails if a newer request has replaced this one, so a late open is
        // closed at once.
        val isOpenCurrent = callbacks.requestTracker.current === request && !request.closed
        if (!isOpenCurrent) {
            selection.close()
            return
        }

        callbacks.cameraDevice = selection
        // If openedHandler returns false, the open is rolled back: the request is marked closed,
        // the device is closed and the controller's reference is cleared.
        val handled = callbacks.openedHandler.invoke(selection)
        if (!handled) {
            request.closed = true
            selection.close()
            if (callbacks.cameraDevice === selection) callbacks.cameraDevice = null
        }
    }

    override fun onDisconnected(device: CameraDevice) {
        request.cameraDevice = device
        // isCurrent is computed before closed is set, since afterwards it would always be false.
        val isCurrent = callbacks.requestTracker.current === request && !request.closed
        request.closed = true
        device.close()
        if (callbacks.cameraDevice === device) callbacks.cameraDevice = null
        if (isCurrent) {
            callbacks.disconnectedHandler.invoke(
                CameraError(
                    reason = CameraErrorReason.DEVICE_DISCONNECTED,
                    message = "Camera ${device.id} disconnected",
                    recoverable = true,
                    cameraId = device.id,
                )
            )
        }
    }

    override fun onError(device: CameraDevice, error: Int) {
        request.cameraDevice = device
        val isCurrent = callbacks.requestTracker.current === request && !request.closed
        request.closed = true
        device.close()
        if (callbacks.cameraDevice === device) callbacks.cameraDevice = null
        val reason = when (error) {
            CameraDevice.StateCallback.ERROR_CAMERA_IN_USE -> CameraErrorReason.CAMERA_IN_USE
            CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE -> CameraErrorReason.MAX_CAMERAS_IN_USE
            // A disabled camera is reported as PERMISSION_DENIED.
            CameraDevice.StateCallback.ERROR_CAMERA_DISABLED -> CameraErrorReason.PERMISSION_DENIED
            CameraDevice.StateCallback.ERROR_CAMERA_DEVICE -> CameraErrorReason.DEVICE_ERROR
            CameraDevice.StateCallback.ERROR_CAMERA_SERVICE -> CameraErrorReason.SERVICE_ERROR
            else -> CameraErrorReason.UNKNOWN
        }
        if (isCurrent) {
            callbacks.errorHandler.invoke(
                CameraError(
                    reason = reason,
                    message = "Camera ${device.id} device error=$error",
                    recoverable = reason == CameraErrorReason.CAMERA_IN_USE || reason == CameraErrorReason.MAX_CAMERAS_IN_USE,
                    cameraId = device.id,
                    causeCode = error,
                )
            )
        }
    }

    override fun onClosed(device: CameraDevice) {
        if (callbacks.cameraDevice === device) callbacks.cameraDevice = null
        // The request leaves requestTracker only once the device is fully closed, not on disconnect
        // or error.
        callbacks.requestTracker.removeRequest(request)
    }
}
