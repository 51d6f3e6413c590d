/*
 * Relays every camera callback to owner.eventSink and, on failures, also reports once to
 * owner.pipeline. Each sink call is wrapped in runCatching, so an exception thrown by a listener
 * cannot stop the failure handling that follows it. A failure is reported only if owner.input is
 * set and owner.startFlag flips from false to true. The first of a capture ERROR or a camera error
 * therefore wins, and later failures reach only the sink.
 */
package unnamed

import android.graphics.Rect

import com.yy.yycampro.camera.api.CameraCaptureState
import com.yy.yycampro.camera.api.CameraErrorReason
import com.yy.yycampro.camera.impl.capture.Camera2VideoSource
import com.yy.yycampro.video.api.VideoFailureReason
import com.yy.yycampro.video.api.VideoSessionException

internal class CaptureCallbackForwarder(
    val owner: Camera2VideoSource,
) : CaptureCallback {
    override fun onFocusStateChanged(state: CameraControlState) {
        runCatching { owner.eventSink?.onFocusStateChanged(state) }
    }

    override fun onFocusAreaChanged(area: Rect) {
        runCatching { owner.eventSink?.onFocusAreaChanged(area) }
    }

    override fun onCaptureStateChanged(state: CameraCaptureState) {
        runCatching { owner.eventSink?.onCaptureStateChanged(state) }
        // A capture ERROR always becomes OPEN_FAILED, whatever caused it.
        if (state == CameraCaptureState.ERROR) {
            val exception = VideoSessionException(
                VideoFailureReason.OPEN_FAILED,
                "Camera2 capture failed",
            )
            // With no input there is no token to report against, so the error reaches only the
            // event sink.
            val input = owner.input ?: return
            if (owner.startFlag.compareAndSet(false, true)) {
                owner.pipeline?.onError(
                    input.token,
                    exception,
                )
            }
        }
    }

    override fun onExposureAreaChanged(area: Rect) {
        runCatching { owner.eventSink?.onExposureAreaChanged(area) }
    }

    override fun onCameraOpened() {
        runCatching { owner.eventSink?.onCameraOpened() }
    }

    override fun onCameraError(error: CameraError) {
        runCatching { owner.eventSink?.onCameraError(error) }
        // CAMERA_IN_USE and MAX_CAMERAS_IN_USE both map to BUSY, and any reason not listed maps to
        // OPEN_FAILED.
        val exception = VideoSessionException(
            reason = when (error.reason) {
                CameraErrorReason.PERMISSION_DENIED -> VideoFailureReason.PERMISSION_DENIED
                CameraErrorReason.CAMERA_IN_USE,
                    CameraErrorReason.MAX_CAMERAS_IN_USE,
                    -> VideoFailureReason.BUSY
                CameraErrorReason.DEVICE_DISCONNECTED -> VideoFailureReason.SOURCE_DISCONNECTED
                CameraErrorReason.UNSUPPORTED_FORMAT -> VideoFailureReason.UNSUPPORTED
                CameraErrorReason.GL_ERROR -> VideoFailureReason.GL_FAILURE
                else -> VideoFailureReason.OPEN_FAILED
            },
            message = error.message,
            causeCode = error.causeCode,
        )
        val reason = error.reason
        val input = owner.input ?: return
        // A disconnect goes to pipeline.report with only the error message, while every other
        // reason goes to onError with the mapped exception. Either path sets startFlag, which
        // blocks any later report.
        if (reason == CameraErrorReason.DEVICE_DISCONNECTED) {
            if (owner.startFlag.compareAndSet(false, true)) {
                owner.pipeline?.report(
                    input.token,
                    error.message,
                )
            }
        } else if (owner.startFlag.compareAndSet(false, true)) {
            owner.pipeline?.onError(input.token, exception)
        }
    }

    override fun onCameraClosed() {
        runCatching { owner.eventSink?.onCameraClosed() }
    }

    override fun onCameraFirstPreviewFrame() {
        runCatching { owner.eventSink?.onCameraFirstPreviewFrame() }
    }
}
