/*
 * Receives camera lifecycle and control events: opening, first preview frame, focus and exposure
 * areas as Rects, focus and capture state changes, errors and closing.
 */
package unnamed

import android.graphics.Rect
import com.yy.yycampro.camera.api.CameraCaptureState

interface CameraCallback {
    fun onCameraOpened()
    fun onFocusStateChanged(focusState: CameraControlState)
    fun onFocusAreaChanged(focusAreaRectF: Rect)
    fun onCaptureStateChanged(captureState: CameraCaptureState)
    fun onExposureAreaChanged(exposureAreaRectF: Rect)
    fun onCameraError(error: CameraError)
    fun onCameraClosed()

    fun onCameraFirstPreviewFrame()
}
