/*
 * An immutable set of camera capture size, frame rate, lens facing and orientation, compared field
 * by field as a data class.
 */
package unnamed

import com.yy.yycampro.camera.api.CameraCaptureOrientation

data class CameraParameterSnapshot(
    val width: Int,
    val height: Int,
    val fps: Int,
    val isFrontCamera: Boolean,
    val orientation: CameraCaptureOrientation
)

/** The capture parameters a legacy camera source reports are such a snapshot. */
typealias CaptureParameters = CameraParameterSnapshot
