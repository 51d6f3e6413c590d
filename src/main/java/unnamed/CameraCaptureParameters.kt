/*
 * Groups the width, height, frame rate and bitrate of a capture configuration into one value
 * compared field by field.
 */
package unnamed

data class CameraCaptureParameters(
    val width: Int,
    val height: Int,
    val fps: Int,
    val bitrate: Int
)
