/*
 * A closed range of a camera control's values (zoom, exposure time, ISO); (-1, -1) when the camera
 * could not be asked.
 */
package unnamed

data class CameraValueRange(val lower: Float = -1f, val upper: Float = -1f) {
    val min get() = lower
    val max get() = upper
}
