/*
 * Converts a capture orientation and a video rotation into a display rotation in degrees.
 */
package unnamed

import com.yy.yycampro.camera.api.CameraCaptureOrientation

internal object OrientationMath {
    fun computeDisplayRotation(
        captureOrientation: CameraCaptureOrientation,
        videoRotation: Int,
    ): Int {
        val desiredRotation =
            when (captureOrientation) {
                CameraCaptureOrientation.PORTRAIT -> 0
                CameraCaptureOrientation.LANDSCAPE -> 90
                CameraCaptureOrientation.PORTRAIT_UPSIDE_DOWN -> 180
                CameraCaptureOrientation.LANDSCAPE_UPSIDE_DOWN -> 270
            }
        // Adding 360 turns a negative remainder positive. Example: LANDSCAPE (90) with video
        // rotation 270 gives -180, then 180.
        return ((desiredRotation - videoRotation) % 360 + 360) % 360
    }
}
