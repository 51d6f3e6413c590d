/*
 * Passes camera SDK callbacks on to a ThunderCameraService. It marks preview frames ready, moves
 * the capture state to RUNNING, restarts a delayed capture task, and sends preview size and
 * orientation snapshots to every registered event handler.
 */
package unnamed

import com.yy.yycampro.camera.api.CameraCaptureOrientation
import com.yy.yycampro.camera.api.CameraCaptureState
import com.yy.yycampro.home.impl.camera.ThunderCameraService

class CameraCallbackAdapter(
    val camera: ThunderCameraService,
) : CameraEventCallback() {

    override fun onCameraFirstPreviewFrame() {
        if (ThunderCameraService.isCapturing(camera)) {
            for (eventHandlers in camera.eventHandlers) eventHandlers.onCameraFirstPreviewFrame()
            camera.frameReady = true
            // The state becomes RUNNING only when no switch is active, the scheduler is ready and
            // the state is not ERROR. An error is therefore never overwritten here.
            if (
                !camera.switchTracker.hasPending() &&
                camera.captureScheduler.isIdle &&
                camera.captureState.value != CameraCaptureState.ERROR
            ) {
                camera.captureState.value = CameraCaptureState.RUNNING
            }
        }
    }

    fun restartCaptureTimer() {
        val token = camera.generation.get()
        // Cancels any earlier task before scheduling a new one, which carries the current
        // generation token.
        camera.pendingTask?.cancel()
        camera.pendingTask = camera.delayedExecutor.scheduleTask(0L) { TaskInvoker(token, camera).invoke() }
    }

    override fun onParameterChanged(preview: String, overlayMode: Int, orientationIndex: Int) {
        if (camera.released) return

        // Preview size arrives as "<width>x<height>"
        val sizeParts = preview.split('x', 'X')
        // Parts that are missing or not numbers become 0. For example, "1280x" gives a width of
        // 1280 and a height of 0.
        val width = sizeParts.getOrNull(0)?.toIntOrNull() ?: 0
        val height = sizeParts.getOrNull(1)?.toIntOrNull() ?: 0
        // Index values outside 0 to 3 fall back to portrait.
        val orientation = when (orientationIndex) {
            0 -> CameraCaptureOrientation.PORTRAIT
            1 -> CameraCaptureOrientation.LANDSCAPE
            2 -> CameraCaptureOrientation.PORTRAIT_UPSIDE_DOWN
            3 -> CameraCaptureOrientation.LANDSCAPE_UPSIDE_DOWN
            else -> CameraCaptureOrientation.PORTRAIT
        }

        camera.eventHandlers.forEach {
            it.onCaptureParameters(
                CameraParameterSnapshot(
                    width = width,
                    height = height,
                    fps = 0,
                    isFrontCamera = overlayMode != 0,
                    orientation = orientation,
                )
            )
        }
    }
}
