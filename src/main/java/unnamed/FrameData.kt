/*
 * One video format a camera offers: size, frame rate and the session mode (regular or constrained
 * high speed) that delivers it.
 */
package unnamed

import com.yy.yycampro.camera.api.CameraVideoSessionMode

data class FrameData(
    val width: Int,
    val height: Int,
    val fps: Int,
    val mode: CameraVideoSessionMode,
) {
    /** The session kind, by which formats of equal size and rate are ordered. */
    val family: CameraVideoSessionMode get() = mode
}
